/*
 * Holds one row of the history_entries table for a translated photo or camera capture: where the
 * original, resized and translated images live, the language pair, when it was created, how
 * detection ran, and the image size and camera orientation. Its dataID is computed from the
 * original URI at construction and is the unique key that history_details and history_text_entry
 * rows point back to through parent_data_id. The static constants give the codes used for
 * detect_type and from_activity.
 */
package photo.translate.camera.translator.travel.historydb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

import photo.translate.camera.translator.travel.utils.CryptUtils;

public class HistoryEntry
{
    /**
     * Codes for detect_type; HistoryDetails uses the same values as its defaults.
     */
    public static int HE_DETECT_TYPE_OBJECT = 1;
    public static int HE_DETECT_TYPE_TEXT = 2;
    public static int HE_DETECT_TYPE_LABELING = 3;

    /**
     * Codes for from_activity, numbered from 1 to 5.
     */
    public static int HE_FROM_IMAGE = 1;
    public static int HE_FROM_CAMERA = 2;
    public static int HE_FROM_CAMERA_TEXT = 3;
    public static int HE_FROM_CAMERA_OBJ = 4;
    public static int HE_FROM_CAMERA_LIVE = 5;


    /**
     * AUTOINCREMENT primary key; while it is 0, Room assigns a new value on insert.
     */
    private int record_id;

    /**
     * Must be unique across history_entries because of the unique index on data_id, so two entries
     * with equal dataID cannot both be stored.
     */
    @NonNull
    private String dataID = "";

    /**
     * Room cannot store a Date directly; the nullable INTEGER column created_date relies on a type
     * converter, and null is allowed.
     */
    private Date createDate;

    private int detect_type = HistoryEntry.HE_DETECT_TYPE_OBJECT;
    private int from_activity = HE_FROM_IMAGE;

    /**
     * These URI and language fields start as empty strings but may be set to null, because their
     * columns are nullable TEXT.
     */
    @Nullable
    private String orig_uri = "";

    @Nullable
    private String orig_resized_uri = "";
    @Nullable
    private String translated_uri = "";
    @Nullable
    private String preview_translated_uri = "";
    @Nullable
    private String from_lang = "";
    @Nullable
    private String to_lang = "";

    /**
     * Dimensions, rotation and lens values are plain ints stored in NOT NULL columns, defaulting
     * to 0 when not set.
     */
    private int imageMaxWidth;
    private int imageMaxHeight;
    private int screenRotation;

    private int lensFacing;

    private int origImgWidth;
    private int origImgHeight;

    /**
     * dataID is derived from orig_uri by CryptUtils.md5 here, so changing orig_uri later through
     * setOrig_uri does not change dataID.
     */
    public HistoryEntry(@NonNull String orig_uri)
    {
        this.orig_uri = orig_uri;
        dataID = CryptUtils.md5(orig_uri);
    }

    /**
     * Returns a new random UUID string on each call; the constructor does not use it, since dataID
     * comes from the URI.
     */
    public static String generateID()
    {
        return UUID.randomUUID().toString();
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public int getFrom_activity() {
        return from_activity;
    }

    public void setFrom_activity(int from_activity) {
        this.from_activity = from_activity;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getDetect_type() {
        return detect_type;
    }

    public void setDetect_type(int detect_type) {
        this.detect_type = detect_type;
    }

    @Nullable
    public String getOrig_uri() {
        return orig_uri;
    }

    public void setOrig_uri(@NonNull String orig_uri) {
        this.orig_uri = orig_uri;
    }

    @Nullable
    public String getOrig_resized_uri() {
        return orig_resized_uri;
    }

    public void setOrig_resized_uri(@Nullable String orig_resized_uri) {
        this.orig_resized_uri = orig_resized_uri;
    }

    @Nullable
    public String getTranslated_uri() {
        return translated_uri;
    }

    public void setTranslated_uri(@NonNull String translated_uri) {
        this.translated_uri = translated_uri;
    }

    @Nullable
    public String getPreview_translated_uri() {
        return preview_translated_uri;
    }

    public void setPreview_translated_uri(@Nullable String preview_translated_uri) {
        this.preview_translated_uri = preview_translated_uri;
    }

    @Nullable
    public String getFrom_lang() {
        return from_lang;
    }

    public void setFrom_lang( @Nullable String from_lang) {
        this.from_lang = from_lang;
    }

    @Nullable
    public String getTo_lang() {
        return to_lang;
    }

    public void setTo_lang(@Nullable String to_lang) {
        this.to_lang = to_lang;
    }

    @NonNull
    public String getDataID() {
        return dataID;
    }

    public void setDataID(@NonNull String dataID) {
        this.dataID = dataID;
    }

    public int getImageMaxWidth() {
        return imageMaxWidth;
    }

    public void setImageMaxWidth(int imageMaxWidth) {
        this.imageMaxWidth = imageMaxWidth;
    }

    public int getImageMaxHeight() {
        return imageMaxHeight;
    }

    public void setImageMaxHeight(int imageMaxHeight) {
        this.imageMaxHeight = imageMaxHeight;
    }

    public int getScreenRotation() {
        return screenRotation;
    }

    public void setScreenRotation(int screenRotation) {
        this.screenRotation = screenRotation;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public void setLensFacing(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public int getOrigImgWidth() {
        return origImgWidth;
    }

    public void setOrigImgWidth(int origImgWidth) {
        this.origImgWidth = origImgWidth;
    }

    public int getOrigImgHeight() {
        return origImgHeight;
    }

    public void setOrigImgHeight(int origImgHeight) {
        this.origImgHeight = origImgHeight;
    }
}
