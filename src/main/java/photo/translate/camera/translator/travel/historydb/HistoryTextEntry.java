/*
 * Holds one text row whose parent id and language pair are fixed at construction, while the two
 * texts and the record id are filled in later through setters; the getters never expose a
 * setter-free way to change the pair.
 */
package photo.translate.camera.translator.travel.historydb;

import androidx.annotation.NonNull;

/**
 * One history_text_entry row: the joined source and target text of one history entry for one
 * language pair. It belongs to a HistoryEntry through parentDataID equal to that entry's dataID.
 */
public class HistoryTextEntry
{
    /**
     * Stays 0 until setRecord_id is called, since nothing else in the class assigns it.
     */
    private int record_id;

    @NonNull
    private String parentDataID = "";
    @NonNull
    private String sourceLang = "";
    @NonNull
    private String targetLang = "";
    @NonNull
    private String sourceText = "";
    @NonNull
    private String targetText = "";

    /**
     * The source and target texts stay "" after construction, so a new entry reads as empty text
     * until setSourceText and setTargetText run.
     */
    public HistoryTextEntry(@NonNull String parentDataID, @NonNull String sourceLang, @NonNull String targetLang)
    {
        this.parentDataID = parentDataID;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    @NonNull
    public String getParentDataID() {
        return parentDataID;
    }

    @NonNull
    public String getSourceLang() {
        return sourceLang;
    }

    @NonNull
    public String getTargetLang() {
        return targetLang;
    }

    @NonNull
    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(@NonNull String sourceText) {
        this.sourceText = sourceText;
    }

    @NonNull
    public String getTargetText() {
        return targetText;
    }

    public void setTargetText(@NonNull String targetText) {
        this.targetText = targetText;
    }
}
