/*
 * Stores and reads translation history in three SQLite tables through Room. history_entries holds
 * one row per translated image. history_details holds recognized text blocks with their positions
 * and confidence. history_text_entry holds source and target text pairs for a language pair. The
 * last two are tied to an entry only by a shared string in parent_data_id. Every write runs inside
 * a transaction that commits only if the statement completes. Every read binds its arguments into
 * a pooled query, maps each cursor row onto a new entity by column name, and closes the cursor
 * before handing the query back.
 */
package photo.translate.camera.translator.travel.historydb;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.translate.camera.translator.travel.utils.TimestampConverter;

/**
 * Implements HistoryDBDao on one RoomDatabase. Each insert and delete owns a write helper built
 * once in the constructor and reused on every call. Each read builds its query per call, because
 * its arguments go into a RoomSQLiteQuery taken from a pool and returned in the same method.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDBDao_Impl implements HistoryDBDao {
    // The database that every adapter, shared statement and query in this class runs against. Its
    // beginTransaction and endTransaction calls bracket every write method.
    private final RoomDatabase __db;

    // Inserts HistoryEntry rows with INSERT OR REPLACE. The adapter keeps one compiled statement
    // and rebinds it for each entity passed to insert.
    private final EntityInsertionAdapter<HistoryEntry> __insertionAdapterOfHistoryEntry;

    // Inserts HistoryDetails rows with INSERT OR REPLACE, rebinding one compiled statement per
    // entity.
    private final EntityInsertionAdapter<HistoryDetails> __insertionAdapterOfHistoryDetails;

    // Inserts HistoryTextEntry rows with INSERT OR REPLACE, rebinding one compiled statement per
    // entity.
    private final EntityInsertionAdapter<HistoryTextEntry> __insertionAdapterOfHistoryTextEntry;

    // Deletes one history_entries row, chosen only by the entity's record_id. No other field of
    // the entity is read.
    private final EntityDeletionOrUpdateAdapter<HistoryEntry> __deletionAdapterOfHistoryEntry;

    // Deletes one history_details row, chosen only by the entity's record_id.
    private final EntityDeletionOrUpdateAdapter<HistoryDetails> __deletionAdapterOfHistoryDetails;

    // Deletes every history_details row carrying a given parent_data_id. Each use is bracketed by
    // acquire and release so the compiled statement can be reused.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllHistoryDetails;

    // Deletes every history_text_entry row carrying a given parent_data_id. Each use is bracketed
    // by acquire and release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllHistoryTextEntries;

    // Builds every write helper up front from the given database. Each helper compiles its SQL on
    // first acquire, not here, so construction does not touch the database file.
    public HistoryDBDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistoryEntry = new EntityInsertionAdapter<HistoryEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL instead of a record_id of 0 and passes any other value
                // through. For an integer primary key, SQLite then picks a fresh rowid. So an
                // entity with record_id 0 becomes a new row, while one with record_id 12 is
                // written as row 12. If row 12 already exists, OR REPLACE deletes it and stores
                // the new values in its place.
                return "INSERT OR REPLACE INTO `history_entries` (`record_id`,`data_id`,`created_date`,`detect_type`,`from_activity`,`orig_uri`,`orig_resized_uri`,`translated_uri`,`preview_translated_uri`,`from_lang`,`to_lang`,`imageMaxWidth`,`imageMaxHeight`,`screenRotation`,`lensFacing`,`origImgWidth`,`origImgHeight`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryEntry value) {
                stmt.bindLong(1, value.getRecord_id());
                // A null string is bound with bindNull because bindString does not accept null.
                // The column is then stored as SQL NULL, and the read methods map it back to a
                // null field.
                if (value.getDataID() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDataID());
                }
                // created_date is stored as the Long that TimestampConverter.dateToTimestamp
                // returns for the entry's date. When that Long is null, the column is set to NULL
                // rather than to a number.
                final Long _tmp = TimestampConverter.dateToTimestamp(value.getCreateDate());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                // detect_type and from_activity are bound as integers with no null check, widened
                // to long for bindLong.
                stmt.bindLong(4, value.getDetect_type());
                stmt.bindLong(5, value.getFrom_activity());
                if (value.getOrig_uri() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOrig_uri());
                }
                if (value.getOrig_resized_uri() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOrig_resized_uri());
                }
                if (value.getTranslated_uri() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTranslated_uri());
                }
                if (value.getPreview_translated_uri() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPreview_translated_uri());
                }
                if (value.getFrom_lang() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFrom_lang());
                }
                if (value.getTo_lang() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTo_lang());
                }
                // Image limits, screen rotation, lens facing and the original image size fill
                // positions 12 to 17 as integers. The queries below read them back by column name,
                // not by position.
                stmt.bindLong(12, value.getImageMaxWidth());
                stmt.bindLong(13, value.getImageMaxHeight());
                stmt.bindLong(14, value.getScreenRotation());
                stmt.bindLong(15, value.getLensFacing());
                stmt.bindLong(16, value.getOrigImgWidth());
                stmt.bindLong(17, value.getOrigImgHeight());
            }
        };
        this.__insertionAdapterOfHistoryDetails = new EntityInsertionAdapter<HistoryDetails>(__db) {
            @Override
            public String createQuery() {
                // Sixteen columns with the same nullif rule on record_id. A details row with id 0
                // is stored under a new key; any other id replaces the row that already holds it.
                return "INSERT OR REPLACE INTO `history_details` (`record_id`,`parent_data_id`,`detect_type`,`from_activity`,`sourceTextENG`,`sourceText`,`targetText`,`sourceLang`,`targetLang`,`confidience`,`rectLeft`,`rectTop`,`rectRight`,`rectBottom`,`txtLineMode`,`txtCurrentLineMode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryDetails value) {
                stmt.bindLong(1, value.getRecord_id());
                if (value.getParentDataID() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getParentDataID());
                }
                stmt.bindLong(3, value.getDetect_type());
                stmt.bindLong(4, value.getFrom_activity());
                if (value.getSourceTextENG() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSourceTextENG());
                }
                if (value.getSourceText() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSourceText());
                }
                if (value.getTargetText() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTargetText());
                }
                if (value.getSourceLang() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getSourceLang());
                }
                if (value.getTargetLang() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getTargetLang());
                }
                // Float values are widened to double for bindDouble and narrowed again by getFloat
                // when read. Widening a float to double is exact, so a confidence of 0.87f comes
                // back as 0.87f.
                stmt.bindDouble(10, value.getConfidience());
                stmt.bindDouble(11, value.getRectLeft());
                stmt.bindDouble(12, value.getRectTop());
                stmt.bindDouble(13, value.getRectRight());
                stmt.bindDouble(14, value.getRectBottom());
                // txtLineMode and txtCurrentLineMode are two separate columns, each bound as a
                // nullable string. The two-argument details query filters on txtCurrentLineMode
                // only.
                if (value.getTxtLineMode() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getTxtLineMode());
                }
                if (value.getTxtCurrentLineMode() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getTxtCurrentLineMode());
                }
            }
        };
        this.__insertionAdapterOfHistoryTextEntry = new EntityInsertionAdapter<HistoryTextEntry>(__db) {
            @Override
            public String createQuery() {
                // Six columns, with the same nullif rule mapping a record_id of 0 to NULL. With OR
                // REPLACE, an existing id is overwritten.
                return "INSERT OR REPLACE INTO `history_text_entry` (`record_id`,`parent_data_id`,`sourceLang`,`targetLang`,`sourceText`,`targetText`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryTextEntry value) {
                stmt.bindLong(1, value.getRecord_id());
                if (value.getParentDataID() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getParentDataID());
                }
                if (value.getSourceLang() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSourceLang());
                }
                if (value.getTargetLang() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTargetLang());
                }
                if (value.getSourceText() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSourceText());
                }
                if (value.getTargetText() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTargetText());
                }
            }
        };
        this.__deletionAdapterOfHistoryEntry = new EntityDeletionOrUpdateAdapter<HistoryEntry>(__db) {
            @Override
            public String createQuery() {
                // Only record_id selects the row. An entity whose record_id is 0, or is not in the
                // table, deletes nothing and raises no error.
                return "DELETE FROM `history_entries` WHERE `record_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryEntry value) {
                // The single placeholder takes the entity's record_id. None of the entity's other
                // values affect which row is removed.
                stmt.bindLong(1, value.getRecord_id());
            }
        };
        this.__deletionAdapterOfHistoryDetails = new EntityDeletionOrUpdateAdapter<HistoryDetails>(__db) {
            @Override
            public String createQuery() {
                // Same by-id rule for history_details. An unknown or zero id leaves the table
                // unchanged.
                return "DELETE FROM `history_details` WHERE `record_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryDetails value) {
                stmt.bindLong(1, value.getRecord_id());
            }
        };
        this.__preparedStmtOfDeleteAllHistoryDetails = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on parent_data_id, so one execution removes every details row stored
                // under that id. That may be zero rows or many.
                final String _query = "DELETE FROM history_details WHERE parent_data_id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllHistoryTextEntries = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every text pair stored under the bound parent_data_id, whatever their
                // languages.
                final String _query = "DELETE FROM history_text_entry WHERE parent_data_id=?";
                return _query;
            }
        };
    }

    @Override
    public void insert_HistoryEntry(final HistoryEntry historyEntry) {
        // Stops this blocking call from running inside a suspending Room transaction, which it
        // could not join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfHistoryEntry.insert(historyEntry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert_HistoryDetails(final HistoryDetails historyDetails) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfHistoryDetails.insert(historyDetails);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert_HistoryTextEntry(final HistoryTextEntry historyTextEntry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfHistoryTextEntry.insert(historyTextEntry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete_HistoryEntry(final HistoryEntry historyEntry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfHistoryEntry.handle(historyEntry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete_HistoryDetails(final HistoryDetails historyDetails) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfHistoryDetails.handle(historyDetails);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete_AllHistoryDetails(final String parentDataID) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHistoryDetails.acquire();
        if (parentDataID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, parentDataID);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows were removed. That count is dropped here,
            // and an id with no rows simply deletes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Every acquire needs this release. Without it, the shared statement stays marked as
            // in use, and each later call compiles a new statement instead of reusing the cached
            // one.
            __preparedStmtOfDeleteAllHistoryDetails.release(_stmt);
        }
    }

    @Override
    public void delete_AllHistoryTextEntries(final String parentDataID) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHistoryTextEntries.acquire();
        if (parentDataID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, parentDataID);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllHistoryTextEntries.release(_stmt);
        }
    }

    @Override
    public List<HistoryEntry> getAll_History() {
        final String _sql = "SELECT * FROM history_entries ORDER BY record_id DESC";
        // The 0 is the number of bind arguments. acquire takes a pooled query object sized for
        // that count, and the release in finally hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The null is the cancellation signal, so this query cannot be cancelled once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are located by name once, before the loop, so the mapping does not depend on
            // the order in which SELECT * returns columns. A missing column throws
            // IllegalArgumentException instead of reading the wrong field.
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfDetectType = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_type");
            final int _cursorIndexOfFromActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "from_activity");
            final int _cursorIndexOfOrigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "orig_uri");
            final int _cursorIndexOfOrigResizedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "orig_resized_uri");
            final int _cursorIndexOfTranslatedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "translated_uri");
            final int _cursorIndexOfPreviewTranslatedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_translated_uri");
            final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "from_lang");
            final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "to_lang");
            final int _cursorIndexOfImageMaxWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imageMaxWidth");
            final int _cursorIndexOfImageMaxHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imageMaxHeight");
            final int _cursorIndexOfScreenRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "screenRotation");
            final int _cursorIndexOfLensFacing = CursorUtil.getColumnIndexOrThrow(_cursor, "lensFacing");
            final int _cursorIndexOfOrigImgWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "origImgWidth");
            final int _cursorIndexOfOrigImgHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "origImgHeight");
            // Pre-sizing the list with the cursor's row count avoids regrowing it while rows are
            // added.
            final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once. It
            // returns false at once for an empty result.
            while (_cursor.moveToNext()) {
                final String _tmpOrig_uri;
                if (_cursor.isNull(_cursorIndexOfOrigUri)) {
                    _tmpOrig_uri = null;
                } else {
                    _tmpOrig_uri = _cursor.getString(_cursorIndexOfOrigUri);
                }
                // orig_uri is passed to the constructor, and every other column is applied by a
                // setter. The entity therefore needs that constructor plus a setter for each
                // mapped column.
                final HistoryEntry _item = new HistoryEntry(_tmpOrig_uri);
                // record_id is read with getInt. This is the value later passed back by
                // delete_HistoryEntry to identify the row.
                _item.setRecord_id(_cursor.getInt(_cursorIndexOfRecordId));
                final String _tmpDataID;
                if (_cursor.isNull(_cursorIndexOfDataID)) {
                    _tmpDataID = null;
                } else {
                    _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
                }
                _item.setDataID(_tmpDataID);
                // created_date is read as a Long only when it is not NULL. fromTimestamp then
                // converts it back into the entry's date value, mirroring dateToTimestamp in the
                // insert.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _item.setCreateDate(TimestampConverter.fromTimestamp(_tmp));
                _item.setDetect_type(_cursor.getInt(_cursorIndexOfDetectType));
                _item.setFrom_activity(_cursor.getInt(_cursorIndexOfFromActivity));
                // Each nullable string column is checked with isNull first, so a stored NULL
                // becomes a null field rather than whatever getString returns for NULL.
                final String _tmpOrig_resized_uri;
                if (_cursor.isNull(_cursorIndexOfOrigResizedUri)) {
                    _tmpOrig_resized_uri = null;
                } else {
                    _tmpOrig_resized_uri = _cursor.getString(_cursorIndexOfOrigResizedUri);
                }
                _item.setOrig_resized_uri(_tmpOrig_resized_uri);
                final String _tmpTranslated_uri;
                if (_cursor.isNull(_cursorIndexOfTranslatedUri)) {
                    _tmpTranslated_uri = null;
                } else {
                    _tmpTranslated_uri = _cursor.getString(_cursorIndexOfTranslatedUri);
                }
                _item.setTranslated_uri(_tmpTranslated_uri);
                final String _tmpPreview_translated_uri;
                if (_cursor.isNull(_cursorIndexOfPreviewTranslatedUri)) {
                    _tmpPreview_translated_uri = null;
                } else {
                    _tmpPreview_translated_uri = _cursor.getString(_cursorIndexOfPreviewTranslatedUri);
                }
                _item.setPreview_translated_uri(_tmpPreview_translated_uri);
                final String _tmpFrom_lang;
                if (_cursor.isNull(_cursorIndexOfFromLang)) {
                    _tmpFrom_lang = null;
                } else {
                    _tmpFrom_lang = _cursor.getString(_cursorIndexOfFromLang);
                }
                _item.setFrom_lang(_tmpFrom_lang);
                final String _tmpTo_lang;
                if (_cursor.isNull(_cursorIndexOfToLang)) {
                    _tmpTo_lang = null;
                } else {
                    _tmpTo_lang = _cursor.getString(_cursorIndexOfToLang);
                }
                _item.setTo_lang(_tmpTo_lang);
                // The image-size, rotation and lens columns are read with getInt and no null
                // check, in the same spirit as their non-null binding on insert.
                _item.setImageMaxWidth(_cursor.getInt(_cursorIndexOfImageMaxWidth));
                _item.setImageMaxHeight(_cursor.getInt(_cursorIndexOfImageMaxHeight));
                _item.setScreenRotation(_cursor.getInt(_cursorIndexOfScreenRotation));
                _item.setLensFacing(_cursor.getInt(_cursorIndexOfLensFacing));
                _item.setOrigImgWidth(_cursor.getInt(_cursorIndexOfOrigImgWidth));
                _item.setOrigImgHeight(_cursor.getInt(_cursorIndexOfOrigImgHeight));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both steps sit in finally, so an exception while mapping a row still closes the
            // cursor and returns the query to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<HistoryEntry> getCount_History(final int cnt) {
        final String _sql = "SELECT * FROM history_entries ORDER BY record_id DESC LIMIT ? ";
        // One bind argument, for the LIMIT placeholder, so the pooled query is acquired with a
        // count of 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // cnt is widened to long and bound at position 1, the only placeholder in the statement.
        _statement.bindLong(_argIndex, cnt);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfDetectType = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_type");
            final int _cursorIndexOfFromActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "from_activity");
            final int _cursorIndexOfOrigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "orig_uri");
            final int _cursorIndexOfOrigResizedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "orig_resized_uri");
            final int _cursorIndexOfTranslatedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "translated_uri");
            final int _cursorIndexOfPreviewTranslatedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_translated_uri");
            final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "from_lang");
            final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "to_lang");
            final int _cursorIndexOfImageMaxWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imageMaxWidth");
            final int _cursorIndexOfImageMaxHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imageMaxHeight");
            final int _cursorIndexOfScreenRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "screenRotation");
            final int _cursorIndexOfLensFacing = CursorUtil.getColumnIndexOrThrow(_cursor, "lensFacing");
            final int _cursorIndexOfOrigImgWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "origImgWidth");
            final int _cursorIndexOfOrigImgHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "origImgHeight");
            // Rows arrive already ordered and limited by SQLite. The list keeps that order,
            // highest record_id first.
            final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpOrig_uri;
                if (_cursor.isNull(_cursorIndexOfOrigUri)) {
                    _tmpOrig_uri = null;
                } else {
                    _tmpOrig_uri = _cursor.getString(_cursorIndexOfOrigUri);
                }
                // Construction and setters match getAll_History exactly. A column added to the
                // entity must be mapped in both methods and in get_History.
                final HistoryEntry _item = new HistoryEntry(_tmpOrig_uri);
                _item.setRecord_id(_cursor.getInt(_cursorIndexOfRecordId));
                final String _tmpDataID;
                if (_cursor.isNull(_cursorIndexOfDataID)) {
                    _tmpDataID = null;
                } else {
                    _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
                }
                _item.setDataID(_tmpDataID);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                // Same Long to date conversion as in getAll_History, with NULL passed through as a
                // null Long.
                _item.setCreateDate(TimestampConverter.fromTimestamp(_tmp));
                _item.setDetect_type(_cursor.getInt(_cursorIndexOfDetectType));
                _item.setFrom_activity(_cursor.getInt(_cursorIndexOfFromActivity));
                final String _tmpOrig_resized_uri;
                if (_cursor.isNull(_cursorIndexOfOrigResizedUri)) {
                    _tmpOrig_resized_uri = null;
                } else {
                    _tmpOrig_resized_uri = _cursor.getString(_cursorIndexOfOrigResizedUri);
                }
                _item.setOrig_resized_uri(_tmpOrig_resized_uri);
                final String _tmpTranslated_uri;
                if (_cursor.isNull(_cursorIndexOfTranslatedUri)) {
                    _tmpTranslated_uri = null;
                } else {
                    _tmpTranslated_uri = _cursor.getString(_cursorIndexOfTranslatedUri);
                }
                _item.setTranslated_uri(_tmpTranslated_uri);
                final String _tmpPreview_translated_uri;
                if (_cursor.isNull(_cursorIndexOfPreviewTranslatedUri)) {
                    _tmpPreview_translated_uri = null;
                } else {
                    _tmpPreview_translated_uri = _cursor.getString(_cursorIndexOfPreviewTranslatedUri);
                }
                _item.setPreview_translated_uri(_tmpPreview_translated_uri);
                final String _tmpFrom_lang;
                if (_cursor.isNull(_cursorIndexOfFromLang)) {
                    _tmpFrom_lang = null;
                } else {
                    _tmpFrom_lang = _cursor.getString(_cursorIndexOfFromLang);
                }
                _item.setFrom_lang(_tmpFrom_lang);
                final String _tmpTo_lang;
                if (_cursor.isNull(_cursorIndexOfToLang)) {
                    _tmpTo_lang = null;
                } else {
                    _tmpTo_lang = _cursor.getString(_cursorIndexOfToLang);
                }
                _item.setTo_lang(_tmpTo_lang);
                _item.setImageMaxWidth(_cursor.getInt(_cursorIndexOfImageMaxWidth));
                _item.setImageMaxHeight(_cursor.getInt(_cursorIndexOfImageMaxHeight));
                _item.setScreenRotation(_cursor.getInt(_cursorIndexOfScreenRotation));
                _item.setLensFacing(_cursor.getInt(_cursorIndexOfLensFacing));
                _item.setOrigImgWidth(_cursor.getInt(_cursorIndexOfOrigImgWidth));
                _item.setOrigImgHeight(_cursor.getInt(_cursorIndexOfOrigImgHeight));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public HistoryEntry get_History(final String dataID) {
        final String _sql = "SELECT * FROM history_entries WHERE data_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (dataID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dataID);
        }
        __db.assertNotSuspendingTransaction();
        // The query runs without a cancellation signal. The single placeholder was bound just
        // above, as a string or as NULL.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfDetectType = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_type");
            final int _cursorIndexOfFromActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "from_activity");
            final int _cursorIndexOfOrigUri = CursorUtil.getColumnIndexOrThrow(_cursor, "orig_uri");
            final int _cursorIndexOfOrigResizedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "orig_resized_uri");
            final int _cursorIndexOfTranslatedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "translated_uri");
            final int _cursorIndexOfPreviewTranslatedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_translated_uri");
            final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "from_lang");
            final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "to_lang");
            final int _cursorIndexOfImageMaxWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imageMaxWidth");
            final int _cursorIndexOfImageMaxHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imageMaxHeight");
            final int _cursorIndexOfScreenRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "screenRotation");
            final int _cursorIndexOfLensFacing = CursorUtil.getColumnIndexOrThrow(_cursor, "lensFacing");
            final int _cursorIndexOfOrigImgWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "origImgWidth");
            final int _cursorIndexOfOrigImgHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "origImgHeight");
            final HistoryEntry _result;
            // moveToFirst is false on an empty cursor, and that selects the null result below. Any
            // rows after the first are never read.
            if (_cursor.moveToFirst()) {
                final String _tmpOrig_uri;
                if (_cursor.isNull(_cursorIndexOfOrigUri)) {
                    _tmpOrig_uri = null;
                } else {
                    _tmpOrig_uri = _cursor.getString(_cursorIndexOfOrigUri);
                }
                // The found row is built the same way as in the list queries: orig_uri through the
                // constructor, everything else through setters.
                _result = new HistoryEntry(_tmpOrig_uri);
                _result.setRecord_id(_cursor.getInt(_cursorIndexOfRecordId));
                final String _tmpDataID;
                if (_cursor.isNull(_cursorIndexOfDataID)) {
                    _tmpDataID = null;
                } else {
                    _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
                }
                _result.setDataID(_tmpDataID);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                // created_date goes through fromTimestamp here too, so a stored NULL and a stored
                // number follow the same paths as in the list queries.
                _result.setCreateDate(TimestampConverter.fromTimestamp(_tmp));
                _result.setDetect_type(_cursor.getInt(_cursorIndexOfDetectType));
                _result.setFrom_activity(_cursor.getInt(_cursorIndexOfFromActivity));
                final String _tmpOrig_resized_uri;
                if (_cursor.isNull(_cursorIndexOfOrigResizedUri)) {
                    _tmpOrig_resized_uri = null;
                } else {
                    _tmpOrig_resized_uri = _cursor.getString(_cursorIndexOfOrigResizedUri);
                }
                _result.setOrig_resized_uri(_tmpOrig_resized_uri);
                final String _tmpTranslated_uri;
                if (_cursor.isNull(_cursorIndexOfTranslatedUri)) {
                    _tmpTranslated_uri = null;
                } else {
                    _tmpTranslated_uri = _cursor.getString(_cursorIndexOfTranslatedUri);
                }
                _result.setTranslated_uri(_tmpTranslated_uri);
                final String _tmpPreview_translated_uri;
                if (_cursor.isNull(_cursorIndexOfPreviewTranslatedUri)) {
                    _tmpPreview_translated_uri = null;
                } else {
                    _tmpPreview_translated_uri = _cursor.getString(_cursorIndexOfPreviewTranslatedUri);
                }
                _result.setPreview_translated_uri(_tmpPreview_translated_uri);
                final String _tmpFrom_lang;
                if (_cursor.isNull(_cursorIndexOfFromLang)) {
                    _tmpFrom_lang = null;
                } else {
                    _tmpFrom_lang = _cursor.getString(_cursorIndexOfFromLang);
                }
                _result.setFrom_lang(_tmpFrom_lang);
                final String _tmpTo_lang;
                if (_cursor.isNull(_cursorIndexOfToLang)) {
                    _tmpTo_lang = null;
                } else {
                    _tmpTo_lang = _cursor.getString(_cursorIndexOfToLang);
                }
                _result.setTo_lang(_tmpTo_lang);
                _result.setImageMaxWidth(_cursor.getInt(_cursorIndexOfImageMaxWidth));
                _result.setImageMaxHeight(_cursor.getInt(_cursorIndexOfImageMaxHeight));
                _result.setScreenRotation(_cursor.getInt(_cursorIndexOfScreenRotation));
                _result.setLensFacing(_cursor.getInt(_cursorIndexOfLensFacing));
                _result.setOrigImgWidth(_cursor.getInt(_cursorIndexOfOrigImgWidth));
                _result.setOrigImgHeight(_cursor.getInt(_cursorIndexOfOrigImgHeight));
            } else {
                // No matching row. Callers must handle a null HistoryEntry, since no exception is
                // thrown.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<HistoryDetails> getAll_HistoryDetails(final String parentDataID) {
        final String _sql = "SELECT * FROM history_details WHERE parent_data_id=? ORDER BY record_id, confidience";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (parentDataID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentDataID);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            // parent_data_id is read so each mapped item carries the same id the caller passed,
            // which the constructor below needs.
            final int _cursorIndexOfParentDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_data_id");
            final int _cursorIndexOfDetectType = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_type");
            final int _cursorIndexOfFromActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "from_activity");
            final int _cursorIndexOfSourceTextENG = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceTextENG");
            final int _cursorIndexOfSourceText = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceText");
            final int _cursorIndexOfTargetText = CursorUtil.getColumnIndexOrThrow(_cursor, "targetText");
            final int _cursorIndexOfSourceLang = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceLang");
            final int _cursorIndexOfTargetLang = CursorUtil.getColumnIndexOrThrow(_cursor, "targetLang");
            final int _cursorIndexOfConfidience = CursorUtil.getColumnIndexOrThrow(_cursor, "confidience");
            final int _cursorIndexOfRectLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "rectLeft");
            final int _cursorIndexOfRectTop = CursorUtil.getColumnIndexOrThrow(_cursor, "rectTop");
            final int _cursorIndexOfRectRight = CursorUtil.getColumnIndexOrThrow(_cursor, "rectRight");
            final int _cursorIndexOfRectBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "rectBottom");
            final int _cursorIndexOfTxtLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "txtLineMode");
            final int _cursorIndexOfTxtCurrentLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "txtCurrentLineMode");
            // Pre-sized from the row count, like the entry lists. The loop below fills it in the
            // SQL order.
            final List<HistoryDetails> _result = new ArrayList<HistoryDetails>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpParentDataID;
                if (_cursor.isNull(_cursorIndexOfParentDataID)) {
                    _tmpParentDataID = null;
                } else {
                    _tmpParentDataID = _cursor.getString(_cursorIndexOfParentDataID);
                }
                // The parent id is the constructor argument, and record_id, type, texts,
                // languages, rectangle and modes follow through setters.
                final HistoryDetails _item = new HistoryDetails(_tmpParentDataID);
                _item.setRecord_id(_cursor.getInt(_cursorIndexOfRecordId));
                _item.setDetect_type(_cursor.getInt(_cursorIndexOfDetectType));
                _item.setFrom_activity(_cursor.getInt(_cursorIndexOfFromActivity));
                final String _tmpSourceTextENG;
                if (_cursor.isNull(_cursorIndexOfSourceTextENG)) {
                    _tmpSourceTextENG = null;
                } else {
                    _tmpSourceTextENG = _cursor.getString(_cursorIndexOfSourceTextENG);
                }
                _item.setSourceTextENG(_tmpSourceTextENG);
                final String _tmpSourceText;
                if (_cursor.isNull(_cursorIndexOfSourceText)) {
                    _tmpSourceText = null;
                } else {
                    _tmpSourceText = _cursor.getString(_cursorIndexOfSourceText);
                }
                _item.setSourceText(_tmpSourceText);
                final String _tmpTargetText;
                if (_cursor.isNull(_cursorIndexOfTargetText)) {
                    _tmpTargetText = null;
                } else {
                    _tmpTargetText = _cursor.getString(_cursorIndexOfTargetText);
                }
                _item.setTargetText(_tmpTargetText);
                final String _tmpSourceLang;
                if (_cursor.isNull(_cursorIndexOfSourceLang)) {
                    _tmpSourceLang = null;
                } else {
                    _tmpSourceLang = _cursor.getString(_cursorIndexOfSourceLang);
                }
                _item.setSourceLang(_tmpSourceLang);
                final String _tmpTargetLang;
                if (_cursor.isNull(_cursorIndexOfTargetLang)) {
                    _tmpTargetLang = null;
                } else {
                    _tmpTargetLang = _cursor.getString(_cursorIndexOfTargetLang);
                }
                _item.setTargetLang(_tmpTargetLang);
                // The confidence and the four rectangle edges are read with getFloat, matching the
                // float values bound through bindDouble on insert.
                _item.setConfidience(_cursor.getFloat(_cursorIndexOfConfidience));
                _item.setRectLeft(_cursor.getFloat(_cursorIndexOfRectLeft));
                _item.setRectTop(_cursor.getFloat(_cursorIndexOfRectTop));
                _item.setRectRight(_cursor.getFloat(_cursorIndexOfRectRight));
                _item.setRectBottom(_cursor.getFloat(_cursorIndexOfRectBottom));
                final String _tmpTxtLineMode;
                if (_cursor.isNull(_cursorIndexOfTxtLineMode)) {
                    _tmpTxtLineMode = null;
                } else {
                    _tmpTxtLineMode = _cursor.getString(_cursorIndexOfTxtLineMode);
                }
                // Both line-mode strings are restored, null when stored as NULL. They are not used
                // for filtering here.
                _item.setTxtLineMode(_tmpTxtLineMode);
                final String _tmpTxtCurrentLineMode;
                if (_cursor.isNull(_cursorIndexOfTxtCurrentLineMode)) {
                    _tmpTxtCurrentLineMode = null;
                } else {
                    _tmpTxtCurrentLineMode = _cursor.getString(_cursorIndexOfTxtCurrentLineMode);
                }
                _item.setTxtCurrentLineMode(_tmpTxtCurrentLineMode);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<HistoryDetails> getAll_HistoryDetails(final String parentDataID,
                                                      final String txtLineMode) {
        final String _sql = "SELECT * FROM history_details WHERE parent_data_id=? AND txtCurrentLineMode=? ORDER BY record_id, confidience";
        // Two placeholders, so the pooled query is sized 2. The first holds the parent id and the
        // second the line mode.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (parentDataID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentDataID);
        }
        // The index is reset explicitly to 2, so the second argument always lands on the
        // txtCurrentLineMode placeholder.
        _argIndex = 2;
        if (txtLineMode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, txtLineMode);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            final int _cursorIndexOfParentDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_data_id");
            final int _cursorIndexOfDetectType = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_type");
            final int _cursorIndexOfFromActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "from_activity");
            final int _cursorIndexOfSourceTextENG = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceTextENG");
            final int _cursorIndexOfSourceText = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceText");
            final int _cursorIndexOfTargetText = CursorUtil.getColumnIndexOrThrow(_cursor, "targetText");
            final int _cursorIndexOfSourceLang = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceLang");
            final int _cursorIndexOfTargetLang = CursorUtil.getColumnIndexOrThrow(_cursor, "targetLang");
            final int _cursorIndexOfConfidience = CursorUtil.getColumnIndexOrThrow(_cursor, "confidience");
            final int _cursorIndexOfRectLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "rectLeft");
            final int _cursorIndexOfRectTop = CursorUtil.getColumnIndexOrThrow(_cursor, "rectTop");
            final int _cursorIndexOfRectRight = CursorUtil.getColumnIndexOrThrow(_cursor, "rectRight");
            final int _cursorIndexOfRectBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "rectBottom");
            final int _cursorIndexOfTxtLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "txtLineMode");
            final int _cursorIndexOfTxtCurrentLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "txtCurrentLineMode");
            final List<HistoryDetails> _result = new ArrayList<HistoryDetails>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpParentDataID;
                if (_cursor.isNull(_cursorIndexOfParentDataID)) {
                    _tmpParentDataID = null;
                } else {
                    _tmpParentDataID = _cursor.getString(_cursorIndexOfParentDataID);
                }
                // Mapping is identical to the one-argument method. The filter only narrows which
                // rows reach this loop.
                final HistoryDetails _item = new HistoryDetails(_tmpParentDataID);
                _item.setRecord_id(_cursor.getInt(_cursorIndexOfRecordId));
                _item.setDetect_type(_cursor.getInt(_cursorIndexOfDetectType));
                _item.setFrom_activity(_cursor.getInt(_cursorIndexOfFromActivity));
                final String _tmpSourceTextENG;
                if (_cursor.isNull(_cursorIndexOfSourceTextENG)) {
                    _tmpSourceTextENG = null;
                } else {
                    _tmpSourceTextENG = _cursor.getString(_cursorIndexOfSourceTextENG);
                }
                _item.setSourceTextENG(_tmpSourceTextENG);
                final String _tmpSourceText;
                if (_cursor.isNull(_cursorIndexOfSourceText)) {
                    _tmpSourceText = null;
                } else {
                    _tmpSourceText = _cursor.getString(_cursorIndexOfSourceText);
                }
                _item.setSourceText(_tmpSourceText);
                final String _tmpTargetText;
                if (_cursor.isNull(_cursorIndexOfTargetText)) {
                    _tmpTargetText = null;
                } else {
                    _tmpTargetText = _cursor.getString(_cursorIndexOfTargetText);
                }
                _item.setTargetText(_tmpTargetText);
                final String _tmpSourceLang;
                if (_cursor.isNull(_cursorIndexOfSourceLang)) {
                    _tmpSourceLang = null;
                } else {
                    _tmpSourceLang = _cursor.getString(_cursorIndexOfSourceLang);
                }
                _item.setSourceLang(_tmpSourceLang);
                final String _tmpTargetLang;
                if (_cursor.isNull(_cursorIndexOfTargetLang)) {
                    _tmpTargetLang = null;
                } else {
                    _tmpTargetLang = _cursor.getString(_cursorIndexOfTargetLang);
                }
                _item.setTargetLang(_tmpTargetLang);
                _item.setConfidience(_cursor.getFloat(_cursorIndexOfConfidience));
                _item.setRectLeft(_cursor.getFloat(_cursorIndexOfRectLeft));
                _item.setRectTop(_cursor.getFloat(_cursorIndexOfRectTop));
                _item.setRectRight(_cursor.getFloat(_cursorIndexOfRectRight));
                _item.setRectBottom(_cursor.getFloat(_cursorIndexOfRectBottom));
                final String _tmpTxtLineMode;
                if (_cursor.isNull(_cursorIndexOfTxtLineMode)) {
                    _tmpTxtLineMode = null;
                } else {
                    _tmpTxtLineMode = _cursor.getString(_cursorIndexOfTxtLineMode);
                }
                _item.setTxtLineMode(_tmpTxtLineMode);
                final String _tmpTxtCurrentLineMode;
                if (_cursor.isNull(_cursorIndexOfTxtCurrentLineMode)) {
                    _tmpTxtCurrentLineMode = null;
                } else {
                    _tmpTxtCurrentLineMode = _cursor.getString(_cursorIndexOfTxtCurrentLineMode);
                }
                _item.setTxtCurrentLineMode(_tmpTxtCurrentLineMode);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public HistoryTextEntry get_HistoryTextEntry(final String parentDataID, final String sourceLang,
                                                 final String targetLang) {
        final String _sql = "SELECT * FROM history_text_entry WHERE parent_data_id=? AND sourceLang=? AND targetLang=?";
        // Three placeholders, bound in order: parent id, then source language, then target
        // language.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (parentDataID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentDataID);
        }
        _argIndex = 2;
        if (sourceLang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sourceLang);
        }
        _argIndex = 3;
        if (targetLang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, targetLang);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            final int _cursorIndexOfParentDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_data_id");
            final int _cursorIndexOfSourceLang = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceLang");
            final int _cursorIndexOfTargetLang = CursorUtil.getColumnIndexOrThrow(_cursor, "targetLang");
            final int _cursorIndexOfSourceText = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceText");
            final int _cursorIndexOfTargetText = CursorUtil.getColumnIndexOrThrow(_cursor, "targetText");
            final HistoryTextEntry _result;
            // An empty result skips the mapping and returns null, as get_History does.
            if (_cursor.moveToFirst()) {
                final String _tmpParentDataID;
                if (_cursor.isNull(_cursorIndexOfParentDataID)) {
                    _tmpParentDataID = null;
                } else {
                    _tmpParentDataID = _cursor.getString(_cursorIndexOfParentDataID);
                }
                final String _tmpSourceLang;
                if (_cursor.isNull(_cursorIndexOfSourceLang)) {
                    _tmpSourceLang = null;
                } else {
                    _tmpSourceLang = _cursor.getString(_cursorIndexOfSourceLang);
                }
                final String _tmpTargetLang;
                if (_cursor.isNull(_cursorIndexOfTargetLang)) {
                    _tmpTargetLang = null;
                } else {
                    _tmpTargetLang = _cursor.getString(_cursorIndexOfTargetLang);
                }
                // The three key columns go to the constructor; record_id and both texts are
                // applied by setters afterward.
                _result = new HistoryTextEntry(_tmpParentDataID, _tmpSourceLang, _tmpTargetLang);
                _result.setRecord_id(_cursor.getInt(_cursorIndexOfRecordId));
                final String _tmpSourceText;
                if (_cursor.isNull(_cursorIndexOfSourceText)) {
                    _tmpSourceText = null;
                } else {
                    _tmpSourceText = _cursor.getString(_cursorIndexOfSourceText);
                }
                _result.setSourceText(_tmpSourceText);
                final String _tmpTargetText;
                if (_cursor.isNull(_cursorIndexOfTargetText)) {
                    _tmpTargetText = null;
                } else {
                    _tmpTargetText = _cursor.getString(_cursorIndexOfTargetText);
                }
                _result.setTargetText(_tmpTargetText);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Returns an empty list. TimestampConverter is only called through its static methods in
        // this class, so Room has no converter instances to supply here.
        return Collections.emptyList();
    }
}
