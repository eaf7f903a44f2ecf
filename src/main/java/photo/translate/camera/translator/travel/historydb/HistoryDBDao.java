/*
 * Declares the queries Room implements for the history tables. Every method here is synchronous,
 * so callers run them off the main thread, as DetectorEvents does through its executor.
 */
package photo.translate.camera.translator.travel.historydb;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface HistoryDBDao {
    /**
     * REPLACE removes a conflicting row and inserts the new one, so saving the same image again
     * overwrites its entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert_HistoryEntry(HistoryEntry model);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert_HistoryTextEntry(HistoryTextEntry model);
    /**
     * Returns null when no row matches the triple.
     */
    @Query("SELECT * FROM history_text_entry WHERE parent_data_id = :parentDataId AND sourceLang = :sourceLang AND targetLang = :targetLang")
    HistoryTextEntry get_HistoryTextEntry(String parentDataId, String sourceLang, String targetLang);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert_HistoryDetails(HistoryDetails model);

    /**
     * Returns the newest limitCount entries, newest first.
     */
    @Query("SELECT * FROM history_entries ORDER BY create_date DESC LIMIT :limitCount")
    List<HistoryEntry> getCount_History(int limitCount);

    @Query("SELECT * FROM history_entries ORDER BY create_date DESC")
    List<HistoryEntry> getAll_History();

    @Query("SELECT * FROM history_entries WHERE data_id = :data_id")
    HistoryEntry get_History(String data_id);

    @Query("SELECT * FROM history_details WHERE parent_data_id = :parentDataId")
    List<HistoryDetails> getAll_HistoryDetails(String parentDataId);

    /**
     * Matches the line mode exactly and returns lines top to bottom by rectTop.
     */
    @Query("SELECT * FROM history_details WHERE parent_data_id = :parentDataId AND txtLineMode = :txtLineMode ORDER BY rectTop ASC")
    List<HistoryDetails> getAll_HistoryDetails(String parentDataId, String txtLineMode);

    @Delete
    void delete_HistoryEntry(HistoryEntry model);

    @Delete
    void delete_HistoryDetails(HistoryDetails model);

    /**
     * Deleting an entry does not remove its detail or text rows. Callers clear them with this
     * method and the next one.
     */
    @Query("DELETE FROM history_details WHERE parent_data_id = :parentDataId")
    void delete_AllHistoryDetails(String parentDataId);
    @Query("DELETE FROM history_text_entry WHERE parent_data_id = :parentDataId")
    void delete_AllHistoryTextEntries(String parentDataId);
}
