/*
 * Keeps one process-wide map from string keys to translation results, each with its bounding box
 * and an optional bitmap. A single lock guards every add, read and clear made from any thread.
 * Reaching the size limit empties the whole map rather than removing single entries.
 */
package photo.translate.camera.translator.travel.translator;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.collection.ArrayMap;

public class CTranslatorCache {
    /**
     * Checked before each add with size greater than the limit, so the map holds up to 4001
     * entries; the next add clears it and leaves one.
     */
    public static final int MAX_SIZE = 4000;

    private final ArrayMap<String, CacheElement> cache = new ArrayMap<>();
    /**
     * Every access to the map goes through this private monitor, not through the instance itself.
     */
    private final Object lock = new Object();
    private static final CTranslatorCache instance = new CTranslatorCache();

    private CTranslatorCache() {
    }

    public static CTranslatorCache getInstance() {
        return instance;
    }

    public void add(String key, CacheElement val){
        synchronized (lock) {
            if (cache.size() > MAX_SIZE) cache.clear();

            cache.put(key, val);
        }
    }
    public CacheElement get(String key){
        synchronized (lock) {
            return cache.get(key);
        }
    }
    /**
     * Returns null both when the key is absent and when the stored element's text is null.
     */
    public String getTranslatedText(String key){
        synchronized (lock) {
            CacheElement val = cache.get(key);

            if (val != null) return val.getTranslatedText();
            else return null;
        }
    }
    public void clear(){
        synchronized (lock) {
            cache.clear();
        }
    }

    /**
     * Entry value holding the translated text and the Rect it belongs to; bckg is a Bitmap that
     * stays null unless setBckg is called. The getters return the stored objects themselves.
     */
    public static class CacheElement{
        protected String key = "";

        protected String translatedText = "";
        protected Rect boundingBox = new Rect();
        protected Bitmap bckg = null;

        /**
         * The given bbox replaces the default empty Rect, so a null argument leaves the box null.
         */
        public CacheElement(String key, String text, Rect bbox) {
            this.key = key;
            this.translatedText = text;
            this.boundingBox = bbox;
        }

        public String getTranslatedText() {
            return translatedText;
        }

        public void setTranslatedText(String translatedText) {
            this.translatedText = translatedText;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public void setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
        }

        public Bitmap getBckg() {
            return bckg;
        }

        public void setBckg(Bitmap bckg) {
            this.bckg = bckg;
        }

        public String getKey() {
            return key;
        }
    }

}
