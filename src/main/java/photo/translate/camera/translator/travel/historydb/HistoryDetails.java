/*
 * Holds one row of the history_details table: a piece of recognised text with its translation,
 * languages, confidience and a bounding rectangle, tied to a parent history entry through
 * parentDataID. Every text field defaults to an empty string rather than null, which matches the
 * NOT NULL columns of that table.
 */
package photo.translate.camera.translator.travel.historydb;

import androidx.annotation.NonNull;

public class HistoryDetails
{
    /**
     * Primary key; while it is 0 Room treats the row as new and assigns an AUTOINCREMENT value on
     * insert.
     */
    private int record_id;

    /**
     * Refers to a parent entry's data id and is stored in the indexed parent_data_id column; the
     * schema declares no foreign key, so a wrong value is stored without complaint.
     */
    @NonNull
    private String parentDataID = "";
    /**
     * Defaults to the object-detection and from-image codes of HistoryEntry; callers set other
     * codes from the same constants.
     */
    protected int detect_type = HistoryEntry.HE_DETECT_TYPE_OBJECT;
    protected int from_activity = HistoryEntry.HE_FROM_IMAGE;

    @NonNull
    protected String sourceTextENG = "";
    @NonNull
    protected String sourceText = "";
    @NonNull
    protected String targetText = "";
    @NonNull
    protected String sourceLang = "";
    @NonNull
    protected String targetLang = "";
    /**
     * Stored as REAL NOT NULL; 0 when no confidence was set.
     */
    protected float confidience = 0f;

    /**
     * Rectangle edges as floats; all four default to 0, so an unset rectangle has zero size.
     */
    protected float rectLeft = 0f;
    protected float rectTop = 0f;
    protected float rectRight = 0f;
    protected float rectBottom = 0f;

    @NonNull
    protected String txtLineMode = "";
    @NonNull
    protected String txtCurrentLineMode = "";


    /**
     * The only constructor requires the parent id, so a detail cannot be built without one.
     */
    public HistoryDetails(@NonNull String parentDataID)
    {
        this.parentDataID = parentDataID;
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public float getConfidience() {
        return confidience;
    }

    public void setConfidience(float confidience) {
        this.confidience = confidience;
    }

    @NonNull
    public String getParentDataID() {
        return parentDataID;
    }

    public void setParentDataID(@NonNull String parentDataID) {
        this.parentDataID = parentDataID;
    }

    public int getDetect_type() {
        return detect_type;
    }

    public void setDetect_type(int detect_type) {
        this.detect_type = detect_type;
    }

    public int getFrom_activity() {
        return from_activity;
    }

    public void setFrom_activity(int from_activity) {
        this.from_activity = from_activity;
    }

    @NonNull
    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(@NonNull String sourceText) {
        this.sourceText = sourceText;
    }

    @NonNull
    public String getSourceTextENG() {
        return sourceTextENG;
    }

    public void setSourceTextENG(@NonNull String sourceTextENG) {
        this.sourceTextENG = sourceTextENG;
    }

    @NonNull
    public String getTargetText() {
        return targetText;
    }

    public void setTargetText(@NonNull String targetText) {
        this.targetText = targetText;
    }

    @NonNull
    public String getSourceLang() {
        return sourceLang;
    }

    public void setSourceLang(@NonNull String sourceLang) {
        this.sourceLang = sourceLang;
    }

    @NonNull
    public String getTargetLang() {
        return targetLang;
    }

    public void setTargetLang(@NonNull String targetLang) {
        this.targetLang = targetLang;
    }

    public float getRectLeft() {
        return rectLeft;
    }

    public void setRectLeft(float rectLeft) {
        this.rectLeft = rectLeft;
    }

    public float getRectTop() {
        return rectTop;
    }

    public void setRectTop(float rectTop) {
        this.rectTop = rectTop;
    }

    public float getRectRight() {
        return rectRight;
    }

    public void setRectRight(float rectRight) {
        this.rectRight = rectRight;
    }

    public float getRectBottom() {
        return rectBottom;
    }

    public void setRectBottom(float rectBottom) {
        this.rectBottom = rectBottom;
    }

    @NonNull
    public String getTxtLineMode() {
        return txtLineMode;
    }

    public void setTxtLineMode(@NonNull String txtLineMode) {
        this.txtLineMode = txtLineMode;
    }

    @NonNull
    public String getTxtCurrentLineMode() {
        return txtCurrentLineMode;
    }

    public void setTxtCurrentLineMode(@NonNull String txtCurrentLineMode) {
        this.txtCurrentLineMode = txtCurrentLineMode;
    }
}
