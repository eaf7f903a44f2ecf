/*
 * Defines the Room database for history entries, per-line detection details and text translations
 * at schema version 5, reached through a singleton that is built once. Each Migration moves an
 * existing file forward by one version, and Room chains them, so a version 1 file runs 1→2, 2→3,
 * 3→4 and 4→5 in turn. Added columns are NOT NULL with a default, so rows that already exist get 0
 * or '' and no row is rejected.
 */
package photo.translate.camera.translator.travel.historydb;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * When a file's version has no migration path to 5, Room throws when opening, because no
 * destructive fallback is configured. A new entity field therefore needs a version bump and a
 * matching Migration.
 */
@Database(entities = {HistoryEntry.class, HistoryDetails.class, HistoryTextEntry.class}, version = 5, exportSchema = true)
public abstract class HistoryDB extends RoomDatabase {
    public abstract HistoryDBDao historyDBDao();
    // Changing this name makes Room open a new, empty database rather than migrating the existing
    // file.
    private static final String DB_NAME = "cpt_history.db";
    // volatile makes the double-checked locking in getInstance publish a fully built instance to
    // other threads.
    private static volatile HistoryDB INSTANCE;

    // Adds the six image metadata columns mirrored by HistoryExtInfo. Older rows get 0 in all of
    // them, so a HistoryImageInfo built from such a row has an original size of 0.
    static final Migration MIGRATION_1_2 =  new Migration(1, 2){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE history_entries " +
                            "ADD COLUMN imageMaxWidth INTEGER NOT NULL DEFAULT 0");

            database.execSQL(
                    "ALTER TABLE history_entries " +
                            "ADD COLUMN imageMaxHeight INTEGER NOT NULL DEFAULT 0");

            database.execSQL(
                    "ALTER TABLE history_entries " +
                            "ADD COLUMN screenRotation INTEGER NOT NULL DEFAULT 0");
            database.execSQL(
                    "ALTER TABLE history_entries " +
                            "ADD COLUMN lensFacing INTEGER NOT NULL DEFAULT 0");
            database.execSQL(
                    "ALTER TABLE history_entries " +
                            "ADD COLUMN origImgWidth INTEGER NOT NULL DEFAULT 0");
            database.execSQL(
                    "ALTER TABLE history_entries " +
                            "ADD COLUMN origImgHeight INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration MIGRATION_2_3 =  new Migration(2, 3){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE history_details " +
                            "ADD COLUMN sourceTextENG TEXT NOT NULL DEFAULT ''");
        }
    };
    // Older detail rows get '' as their line mode, so getAll_HistoryDetails(id, mode) finds them
    // only when asked for ''.
    static final Migration MIGRATION_3_4 =  new Migration(3, 4){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE history_details " +
                            "ADD COLUMN txtLineMode TEXT NOT NULL DEFAULT ''");
            database.execSQL(
                    "ALTER TABLE history_details " +
                            "ADD COLUMN txtCurrentLineMode TEXT NOT NULL DEFAULT ''");
        }
    };

    // Rebuilds history_details instead of altering it, so its columns, constraints and
    // parent_data_id index match what Room checks for version 5 after migrating. Rows pass through
    // a temporary table, and the new history_text_entry table is created at the end.
    static final Migration MIGRATION_4_5 =  new Migration(4, 5){
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // CREATE TABLE AS copies the column names and rows but no keys or constraints, which
            // is enough for a table that only holds data briefly.
            database.execSQL(
                    "CREATE TABLE history_details_temp AS SELECT * FROM history_details");

            database.execSQL(
                    "DROP TABLE history_details");

            // This definition must match the HistoryDetails entity exactly. Room compares the
            // schema after migrating and fails the open on any difference.
            database.execSQL("CREATE TABLE IF NOT EXISTS `history_details` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " `parent_data_id` TEXT NOT NULL," +
                    " `detect_type` INTEGER NOT NULL, " +
                    "`from_activity` INTEGER NOT NULL, " +
                    "`sourceTextENG` TEXT NOT NULL, " +
                    "`sourceText` TEXT NOT NULL, " +
                    "`targetText` TEXT NOT NULL, " +
                    "`sourceLang` TEXT NOT NULL, " +
                    "`targetLang` TEXT NOT NULL, " +
                    "`confidience` REAL NOT NULL, " +
                    "`rectLeft` REAL NOT NULL, " +
                    "`rectTop` REAL NOT NULL, " +
                    "`rectRight` REAL NOT NULL, " +
                    "`rectBottom` REAL NOT NULL, " +
                    "`txtLineMode` TEXT NOT NULL, " +
                    "`txtCurrentLineMode` TEXT NOT NULL)");

            database.execSQL("CREATE INDEX IF NOT EXISTS index_history_details_parent_data_id ON history_details (parent_data_id)");

            // Naming the columns on both sides keeps the copy correct even if the column order
            // differs. Copying record_id keeps the existing ids, so AUTOINCREMENT continues after
            // them.
            database.execSQL("INSERT INTO history_details "
                    +"(record_id, parent_data_id, detect_type, from_activity, sourceTextENG, sourceText, targetText, sourceLang, targetLang, confidience, rectLeft, rectTop, rectRight, rectBottom, txtLineMode, txtCurrentLineMode) "
            + "SELECT record_id, parent_data_id, detect_type, from_activity, sourceTextENG, sourceText, targetText, sourceLang, targetLang, confidience, rectLeft, rectTop, rectRight, rectBottom, txtLineMode, txtCurrentLineMode FROM history_details_temp");

            database.execSQL("DROP TABLE history_details_temp");

            //HISTORY TEXT ENTRY
            database.execSQL("CREATE TABLE history_text_entry (record_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, parent_data_id TEXT NOT NULL, sourceLang TEXT NOT NULL, targetLang TEXT NOT NULL, sourceText TEXT NOT NULL, targetText TEXT NOT NULL )");
            // Allows one row per (parent id, source language, target language). Together with
            // IGNORE in the DAO, the first stored translation for that triple is kept.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_history_text_entry_parent_data_id_sourceLang_targetLang ON history_text_entry (parent_data_id, sourceLang, targetLang)");
        }
    };

    // build() does not open the file, so migrations run on the first query. Room rejects queries
    // on the main thread by default, which is why callers go through an executor.
    public static HistoryDB getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (HistoryDB.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context, HistoryDB.class, DB_NAME)
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .build();
                }
            }
        }
        return INSTANCE;
    }


}
