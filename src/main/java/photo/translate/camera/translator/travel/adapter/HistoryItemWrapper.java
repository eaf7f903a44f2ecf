/*
 * Wraps one history row as either a HistoryEntry (TYPE_NORMAL) or an ad string (TYPE_AD); the
 * constructor used fixes the type, and only the matching field is set.
 */
package photo.translate.camera.translator.travel.adapter;

import photo.translate.camera.translator.travel.historydb.HistoryEntry;

public class HistoryItemWrapper {

    protected int type;
    protected HistoryEntry item;
    protected String adItem;
    /**
     * The source language shown for the row; it stays "und" until setDetectedLanguage is called.
     */
    protected String detectedLanguage = "und";


    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AD = 1;
    /**
     * The number of row types defined above.
     */
    public static final int TYPE_COUNT = 2;

    public HistoryEntry getItem() {
        return item;
    }

    public String getAdItem() {
        return adItem;
    }


    public int getType() {
        return type;
    }


    public HistoryItemWrapper(HistoryEntry item) {
        type = TYPE_NORMAL;
        this.item = item;

    }

    public HistoryItemWrapper(String adItem) {
        type = TYPE_AD;
        this.adItem = adItem;
    }

    public String getDetectedLanguage() {
        return detectedLanguage;
    }

    public void setDetectedLanguage(String detectedLanguage) {
        this.detectedLanguage = detectedLanguage;
    }
}
