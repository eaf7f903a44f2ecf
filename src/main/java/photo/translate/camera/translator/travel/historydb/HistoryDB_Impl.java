/*
 * Implements the HistoryDB Room database: it supplies the SQLite schema for the history_entries,
 * history_details and history_text_entry tables, checks an existing file against that schema, and
 * hands out the DAO. createOpenHelper wraps a RoomOpenHelper delegate whose hooks Room calls when
 * it creates, opens, migrates or validates the database, and then builds the platform open helper
 * from the DatabaseConfiguration. createInvalidationTracker lists the same three tables so that
 * observers are told when they change. clearAllTables empties every table in one transaction, and
 * historyDBDao lazily creates a single shared HistoryDBDao_Impl bound to this database.
 */
package photo.translate.camera.translator.travel.historydb;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HistoryDB_Impl extends HistoryDB
{
    /**
     * Shared DAO instance; volatile so the unsynchronized first check in historyDBDao sees a fully
     * published object from another thread.
     */
    private volatile HistoryDBDao _historyDBDao;

    /**
     * Room calls this once while it builds the database; the returned helper opens or creates the
     * file and routes lifecycle events to the delegate below.
     */
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration)
    {
        // Schema version is 5; the two hash strings passed after the delegate are compared with
        // the one stored in the database to detect a schema that differs from this code.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(5) {
            // Runs only when the database file is new; every statement uses IF NOT EXISTS, so
            // repeating it on existing tables does no harm.
            public void createAllTables(SupportSQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE IF NOT EXISTS `history_entries` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data_id` TEXT NOT NULL, `created_date` INTEGER, `detect_type` INTEGER NOT NULL, `from_activity` INTEGER NOT NULL, `orig_uri` TEXT, `orig_resized_uri` TEXT, `translated_uri` TEXT, `preview_translated_uri` TEXT, `from_lang` TEXT, `to_lang` TEXT, `imageMaxWidth` INTEGER NOT NULL, `imageMaxHeight` INTEGER NOT NULL, `screenRotation` INTEGER NOT NULL, `lensFacing` INTEGER NOT NULL, `origImgWidth` INTEGER NOT NULL, `origImgHeight` INTEGER NOT NULL)");
                // Unique index: a second history_entries row with the same data_id is rejected, so
                // entries are keyed by data_id as well as record_id.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_history_entries_data_id` ON `history_entries` (`data_id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_entries_created_date` ON `history_entries` (`created_date`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `history_details` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_data_id` TEXT NOT NULL, `detect_type` INTEGER NOT NULL, `from_activity` INTEGER NOT NULL, `sourceTextENG` TEXT NOT NULL, `sourceText` TEXT NOT NULL, `targetText` TEXT NOT NULL, `sourceLang` TEXT NOT NULL, `targetLang` TEXT NOT NULL, `confidience` REAL NOT NULL, `rectLeft` REAL NOT NULL, `rectTop` REAL NOT NULL, `rectRight` REAL NOT NULL, `rectBottom` REAL NOT NULL, `txtLineMode` TEXT NOT NULL, `txtCurrentLineMode` TEXT NOT NULL)");
                // Non-unique index, so many detail rows can share one parent_data_id; there is no
                // foreign key, so nothing in the database requires that parent to exist.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_details_parent_data_id` ON `history_details` (`parent_data_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `history_text_entry` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_data_id` TEXT NOT NULL, `sourceLang` TEXT NOT NULL, `targetLang` TEXT NOT NULL, `sourceText` TEXT NOT NULL, `targetText` TEXT NOT NULL)");
                // At most one text row per combination of parent_data_id, sourceLang and
                // targetLang; inserting the same triple again violates this index.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_history_text_entry_parent_data_id_sourceLang_targetLang` ON `history_text_entry` (`parent_data_id`, `sourceLang`, `targetLang`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the identity hash that RoomOpenHelper checks on every open; it must equal
                // the first hash passed to the delegate, or opening fails.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '496ae6a567566a9fce5480bd8e740a56')");
            }

            // Used for a destructive migration: the tables are dropped first, and only then are
            // registered callbacks told that data was lost.
            public void dropAllTables(SupportSQLiteDatabase db)
            {
                db.execSQL("DROP TABLE IF EXISTS `history_entries`");
                db.execSQL("DROP TABLE IF EXISTS `history_details`");
                db.execSQL("DROP TABLE IF EXISTS `history_text_entry`");
                if(mCallbacks != null)
                {
                    int size = mCallbacks.size();
                    for(int i = 0; i < size; i++)
                        mCallbacks.get(i).onDestructiveMigration(db);

                }
            }

            // Runs after createAllTables on a new database and forwards that event to each
            // registered callback in list order.
            protected void onCreate(SupportSQLiteDatabase db)
            {
                if(mCallbacks != null)
                {
                    int size = mCallbacks.size();
                    for(int i = 0; i < size; i++)
                        mCallbacks.get(i).onCreate(db);

                }
            }

            public void onOpen(SupportSQLiteDatabase db)
            {
                // mDatabase is set before the invalidation tracker is initialised and before
                // callbacks run, because both work on the open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if(mCallbacks != null)
                {
                    int size = mCallbacks.size();
                    for(int i = 0; i < size; i++)
                        mCallbacks.get(i).onOpen(db);

                }
            }

            // Drops FTS sync triggers before migrations run; this schema declares no FTS tables.
            public void onPreMigrate(SupportSQLiteDatabase db)
            {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file, checking history_entries, then history_details,
            // then history_text_entry. The first mismatch returns failure with an Expected/Found
            // message, so later tables are not checked.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db)
            {
                HashMap _columnsHistoryEntries = new HashMap(17);
                // Column arguments are name, type affinity, notNull, primary-key position and
                // default; for example record_id is INTEGER, not null, primary-key position 1,
                // while created_date below is nullable with position 0, matching the CREATE TABLE
                // text.
                _columnsHistoryEntries.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, 1));
                _columnsHistoryEntries.put("data_id", new TableInfo.Column("data_id", "TEXT", true, 0, null, 1));
                _columnsHistoryEntries.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, 1));
                _columnsHistoryEntries.put("detect_type", new TableInfo.Column("detect_type", "INTEGER", true, 0, null, 1));
                _columnsHistoryEntries.put("from_activity", new TableInfo.Column("from_activity", "INTEGER", true, 0, null, 1));
                _columnsHistoryEntries.put("orig_uri", new TableInfo.Column("orig_uri", "TEXT", false, 0, null, 1));
                _columnsHistoryEntries.put("orig_resized_uri", new TableInfo.Column("orig_resized_uri", "TEXT", false, 0, null, 1));
                _columnsHistoryEntries.put("translated_uri", new TableInfo.Column("translated_uri", "TEXT", false, 0, null, 1));
                _columnsHistoryEntries.put("preview_translated_uri", new TableInfo.Column("preview_translated_uri", "TEXT", false, 0, null, 1));
                _columnsHistoryEntries.put("from_lang", new TableInfo.Column("from_lang", "TEXT", false, 0, null, 1));
                _columnsHistoryEntries.put("to_lang", new TableInfo.Column("to_lang", "TEXT", false, 0, null, 1));
                _columnsHistoryEntries.put("imageMaxWidth", new TableInfo.Column("imageMaxWidth", "INTEGER", true, 0, null, 1));
                _columnsHistoryEntries.put("imageMaxHeight", new TableInfo.Column("imageMaxHeight", "INTEGER", true, 0, null, 1));
                _columnsHistoryEntries.put("screenRotation", new TableInfo.Column("screenRotation", "INTEGER", true, 0, null, 1));
                _columnsHistoryEntries.put("lensFacing", new TableInfo.Column("lensFacing", "INTEGER", true, 0, null, 1));
                _columnsHistoryEntries.put("origImgWidth", new TableInfo.Column("origImgWidth", "INTEGER", true, 0, null, 1));
                _columnsHistoryEntries.put("origImgHeight", new TableInfo.Column("origImgHeight", "INTEGER", true, 0, null, 1));
                // Empty set: the expected schema has no foreign keys, so a file that has any would
                // fail validation.
                HashSet _foreignKeysHistoryEntries = new HashSet(0);
                HashSet _indicesHistoryEntries = new HashSet(2);
                // Index name, uniqueness, columns and sort orders must all match the created
                // index, here unique on data_id ascending.
                _indicesHistoryEntries.add(new TableInfo.Index("index_history_entries_data_id", true, Arrays.asList(new String[] {
                        "data_id"
                }), Arrays.asList(new String[] {
                        "ASC"
                })));
                _indicesHistoryEntries.add(new TableInfo.Index("index_history_entries_created_date", false, Arrays.asList(new String[] {
                        "created_date"
                }), Arrays.asList(new String[] {
                        "ASC"
                })));
                TableInfo _infoHistoryEntries = new TableInfo("history_entries", _columnsHistoryEntries, _foreignKeysHistoryEntries, _indicesHistoryEntries);
                TableInfo _existingHistoryEntries = TableInfo.read(db, "history_entries");
                // Any difference in columns, nullability, keys or indices between the expected and
                // actual table makes the open fail with this message.
                if(!_infoHistoryEntries.equals(_existingHistoryEntries))
                    return new RoomOpenHelper.ValidationResult(false, (new StringBuilder()).append("history_entries(photo.translate.camera.translator.travel.historydb.HistoryEntry).\n Expected:\n").append(_infoHistoryEntries).append("\n Found:\n").append(_existingHistoryEntries).toString());
                HashMap _columnsHistoryDetails = new HashMap(16);
                _columnsHistoryDetails.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, 1));
                _columnsHistoryDetails.put("parent_data_id", new TableInfo.Column("parent_data_id", "TEXT", true, 0, null, 1));
                _columnsHistoryDetails.put("detect_type", new TableInfo.Column("detect_type", "INTEGER", true, 0, null, 1));
                _columnsHistoryDetails.put("from_activity", new TableInfo.Column("from_activity", "INTEGER", true, 0, null, 1));
                _columnsHistoryDetails.put("sourceTextENG", new TableInfo.Column("sourceTextENG", "TEXT", true, 0, null, 1));
                _columnsHistoryDetails.put("sourceText", new TableInfo.Column("sourceText", "TEXT", true, 0, null, 1));
                _columnsHistoryDetails.put("targetText", new TableInfo.Column("targetText", "TEXT", true, 0, null, 1));
                _columnsHistoryDetails.put("sourceLang", new TableInfo.Column("sourceLang", "TEXT", true, 0, null, 1));
                _columnsHistoryDetails.put("targetLang", new TableInfo.Column("targetLang", "TEXT", true, 0, null, 1));
                _columnsHistoryDetails.put("confidience", new TableInfo.Column("confidience", "REAL", true, 0, null, 1));
                _columnsHistoryDetails.put("rectLeft", new TableInfo.Column("rectLeft", "REAL", true, 0, null, 1));
                _columnsHistoryDetails.put("rectTop", new TableInfo.Column("rectTop", "REAL", true, 0, null, 1));
                _columnsHistoryDetails.put("rectRight", new TableInfo.Column("rectRight", "REAL", true, 0, null, 1));
                _columnsHistoryDetails.put("rectBottom", new TableInfo.Column("rectBottom", "REAL", true, 0, null, 1));
                _columnsHistoryDetails.put("txtLineMode", new TableInfo.Column("txtLineMode", "TEXT", true, 0, null, 1));
                _columnsHistoryDetails.put("txtCurrentLineMode", new TableInfo.Column("txtCurrentLineMode", "TEXT", true, 0, null, 1));
                HashSet _foreignKeysHistoryDetails = new HashSet(0);
                HashSet _indicesHistoryDetails = new HashSet(1);
                _indicesHistoryDetails.add(new TableInfo.Index("index_history_details_parent_data_id", false, Arrays.asList(new String[] {
                        "parent_data_id"
                }), Arrays.asList(new String[] {
                        "ASC"
                })));
                TableInfo _infoHistoryDetails = new TableInfo("history_details", _columnsHistoryDetails, _foreignKeysHistoryDetails, _indicesHistoryDetails);
                TableInfo _existingHistoryDetails = TableInfo.read(db, "history_details");
                if(!_infoHistoryDetails.equals(_existingHistoryDetails))
                    return new RoomOpenHelper.ValidationResult(false, (new StringBuilder()).append("history_details(photo.translate.camera.translator.travel.historydb.HistoryDetails).\n Expected:\n").append(_infoHistoryDetails).append("\n Found:\n").append(_existingHistoryDetails).toString());
                HashMap _columnsHistoryTextEntry = new HashMap(6);
                _columnsHistoryTextEntry.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, 1));
                _columnsHistoryTextEntry.put("parent_data_id", new TableInfo.Column("parent_data_id", "TEXT", true, 0, null, 1));
                _columnsHistoryTextEntry.put("sourceLang", new TableInfo.Column("sourceLang", "TEXT", true, 0, null, 1));
                _columnsHistoryTextEntry.put("targetLang", new TableInfo.Column("targetLang", "TEXT", true, 0, null, 1));
                _columnsHistoryTextEntry.put("sourceText", new TableInfo.Column("sourceText", "TEXT", true, 0, null, 1));
                _columnsHistoryTextEntry.put("targetText", new TableInfo.Column("targetText", "TEXT", true, 0, null, 1));
                HashSet _foreignKeysHistoryTextEntry = new HashSet(0);
                HashSet _indicesHistoryTextEntry = new HashSet(1);
                // Three columns with three ascending orders; the two lists must line up position
                // by position.
                _indicesHistoryTextEntry.add(new TableInfo.Index("index_history_text_entry_parent_data_id_sourceLang_targetLang", true, Arrays.asList(new String[] {
                        "parent_data_id", "sourceLang", "targetLang"
                }), Arrays.asList(new String[] {
                        "ASC", "ASC", "ASC"
                })));
                TableInfo _infoHistoryTextEntry = new TableInfo("history_text_entry", _columnsHistoryTextEntry, _foreignKeysHistoryTextEntry, _indicesHistoryTextEntry);
                TableInfo _existingHistoryTextEntry = TableInfo.read(db, "history_text_entry");
                if(!_infoHistoryTextEntry.equals(_existingHistoryTextEntry))
                    return new RoomOpenHelper.ValidationResult(false, (new StringBuilder()).append("history_text_entry(photo.translate.camera.translator.travel.historydb.HistoryTextEntry).\n Expected:\n").append(_infoHistoryTextEntry).append("\n Found:\n").append(_existingHistoryTextEntry).toString());
                else
                    return new RoomOpenHelper.ValidationResult(true, null);
            }

            // No post-migration work is needed because no FTS triggers were dropped that have to
            // be rebuilt.
            public void onPostMigrate(SupportSQLiteDatabase db)
            {
            }

        }, "496ae6a567566a9fce5480bd8e740a56", "4451c4e3495b4fd16fd1aec7ba1a6ed3");
        Context context = databaseConfiguration.context;
        // The configured name becomes the file name; the callback is the RoomOpenHelper above, so
        // schema creation and checks happen when the helper first opens the database.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context).name(databaseConfiguration.name).callback(callback).build();
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    protected InvalidationTracker createInvalidationTracker()
    {
        // No shadow tables or views, so the tracker watches only the three named tables directly.
        HashMap _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[] {
                "history_entries", "history_details", "history_text_entry"
        });
    }

    /**
     * Deletes every row from all three tables in one transaction; a failure part way leaves the
     * transaction unmarked, so it is rolled back and no table is left half cleared.
     */
    public void clearAllTables()
    {
        // Throws when called on the main thread unless the configuration allows it, because the
        // deletes and VACUUM block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try
        {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `history_entries`");
            _db.execSQL("DELETE FROM `history_details`");
            _db.execSQL("DELETE FROM `history_text_entry`");
            super.setTransactionSuccessful();
        }
        finally
        {
            super.endTransaction();
            // Runs after the transaction ends, even on failure: a FULL checkpoint moves
            // write-ahead log content into the main file before VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped if an outer transaction
            // is still open on this connection.
            if(!_db.inTransaction())
                _db.execSQL("VACUUM");
        }
    }

    /**
     * Maps the DAO interface to the converter classes its implementation needs, so Room can check
     * they were supplied when building the database.
     */
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters()
    {
        HashMap _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(photo.translate.camera.translator.travel.historydb.HistoryDBDao.class, photo.translate.camera.translator.travel.historydb.HistoryDBDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Returns empty collections: the database has no automatic migrations and needs no specs for
     * them.
     */
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs()
    {
        return new HashSet();
    }

    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs)
    {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Double-checked locking: the fast path returns the cached DAO without locking; otherwise the
     * check is repeated under the lock so that concurrent first callers share one instance.
     */
    public HistoryDBDao historyDBDao()
    {
        if(_historyDBDao != null)
            return _historyDBDao;
        synchronized(this)
        {
            if(_historyDBDao == null)
                _historyDBDao = new HistoryDBDao_Impl(this);
            return _historyDBDao;
        }
    }
}
