/*
 * Wraps ML Kit on-device translation and language identification behind one shared instance, and
 * routes each translation request to one of three back ends. Creating the instance sets English as
 * source and the device language as target, starts downloading that pair's model, and seeds the
 * ready-language set from models already on the device; both steps finish asynchronously.
 * translate picks a cloud path or translateFT, and translateFT downloads a missing model pair
 * before handing off to internalTranslate, which serves repeats from an in-memory cache. Static
 * helpers list, query and download language models, and all results come back through the nested
 * callback interfaces.
 */
package photo.translate.camera.translator.travel.translator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.languageid.IdentifiedLanguage;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import photo.translate.camera.translator.travel.App;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;
import photo.translate.camera.translator.travel.utils.TrUtils;

public class CTranslator {
    private static final String TAG = "CTranslator";
    /**
     * Created eagerly when the class loads, so the constructor's model download and
     * downloaded-model query start on first use of the class, not on the first translation.
     */
    private static final CTranslator instance = new CTranslator();

    //translate
    private final int MAX_CACHE_SIZE       = 1000;
    /**
     * Keys join source code, target code and text with three underscores, e.g. 'en___fr___hello',
     * so the same text in another language pair is a separate entry.
     */
    private final ArrayMap<String,String> translatesCache   = new ArrayMap<>();
    /**
     * Language codes whose model is known to be on the device. Successful downloads and the
     * constructor's downloaded-model query fill it, nothing empties it, and translateFT consults
     * it to skip a download.
     */
    private final HashSet<String> readyLanguages = new HashSet<>();

    private Language sourceLang     = null;
    private Language targetLang     = null;

    private TranslateEvents delegate    = null;
    /**
     * Set true only when the constructor's initial pair download succeeds; a failed download in
     * initLangTranslate or translateFT sets it false.
     */
    private boolean isReadyToTranslate  = false;
    private boolean isNeedToDetectLang  = false;

    /**
     * When true, getAvailableLanguages ignores the list from CloudTranslator and offers only the
     * ML Kit codes.
     */
    private static boolean useOnlyMLKITLangs = false;


    //--------------------------------------------------------------------------------
    //
    //  Init module
    //
    //--------------------------------------------------------------------------------
    public static CTranslator getInstance() {
        return instance;
    }

    private CTranslator() {
        // The device language code becomes the default target, while English is the fixed default
        // source.
        String defaultLang = Locale.getDefault().getLanguage().toLowerCase();
        sourceLang = new Language("en");
        targetLang = new Language(defaultLang);

        //init lang translate
        initLangTranslate();
        // Runs asynchronously, so isLangReady may report false for models already on disk until
        // this query returns.
        getDownloadedLanguages(new ModelManagerDLEvents() {
            @Override
            public void OnGetDownloadedList(List<Language> languageList) {
                for (Language language : languageList) {
                    addLangToReady(language.getCode());
                }
            }
        });
    }

    /**
     * Downloads the model for the current source and target pair. The client is needed only for
     * the download, so both listeners close it; on success both codes are recorded as ready.
     */
    private void initLangTranslate() {
        final String sourceL = sourceLang.getCode();
        final String targetL = targetLang.getCode();

        isReadyToTranslate = false;

        TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(sourceL)
                        .setTargetLanguage(targetL)
                        .build();

        final Translator mlTranslator = Translation.getClient(options);
        mlTranslator.downloadModelIfNeeded()
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(@NonNull Void v) {
                                mlTranslator.close();
                                addLangToReady(sourceL);
                                addLangToReady(targetL);

                                isReadyToTranslate = true;
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                isReadyToTranslate = false;
                                Log.d(TAG, "mlTranslator.downloadModelIfNeeded().addOnFailureListener");
                                mlTranslator.close();
                            }
                        });
    }

    //--------------------------------------------------------------------------------
    //
    //  Auxiliary module
    //
    //--------------------------------------------------------------------------------
    public void addLangToReady(String langCode){
        readyLanguages.add(langCode);
    }
    public Language     getSourceLang() { return sourceLang; }
    public Language     getTargetLang() { return targetLang; }
    public boolean      isNeedToDetectLang() { return isNeedToDetectLang; }

    public void         setNeedToDetectLang(boolean needToDetectLang) { isNeedToDetectLang = needToDetectLang; }
    /**
     * Changing either language starts no download; translateFT fetches a missing model on the next
     * offline request.
     */
    public void         setSourceLang(Language sourceLang) { this.sourceLang = sourceLang; }
    public void         setTargetLang(Language targetLang) { this.targetLang = targetLang; }
    public boolean      isLangReady(String langID){
        return readyLanguages.contains(langID);
    }

    //--------------------------------------------------------------------------------
    //
    //  Translate module
    //
    //----------------------
    protected boolean    translateInCache(String key){ return translatesCache.containsKey(key); }
    protected String     translateCacheGet(String key){ return translatesCache.get(key); }
    protected void       translateCacheAdd(String key, String value){
        if (translatesCache.size() > MAX_CACHE_SIZE) translatesCache.clear();
        translatesCache.put(key, value);
    }

    /**
     * Performs the on-device translation and assumes the model pair is present. A cached result is
     * delivered synchronously during the call; otherwise the text goes to ML Kit and the delegate
     * is called from the success or failure listener.
     */
    protected synchronized void internalTranslate(final String sourceText, final String fromLang, final String toLang, final TranslateEvents delegate) {
        TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(fromLang)
                        .setTargetLanguage(toLang)
                        .build();

        // The client is built before the cache check, so on a cache hit it is closed without being
        // used.
        final Translator mlTranslator = Translation.getClient(options);

        String cacheKey = fromLang + "___" + toLang + "___" + sourceText;
        // A cache hit is used only when a delegate is given; with a null delegate the text is
        // translated again and the result is still cached.
        if (translateInCache(cacheKey) && delegate != null) {
            String cachedRes = translateCacheGet(cacheKey);
            mlTranslator.close();
            delegate.onCompleteTranslate(cachedRes);
        }
        else {
            mlTranslator
                    .translate(sourceText)
                    .addOnSuccessListener(
                            new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(@NonNull String translatedText) {
                                    mlTranslator.close();
                                    // An empty source or empty result is not cached, so an empty
                                    // translation is retried on the next request instead of
                                    // replayed.
                                    if (!TextUtils.isEmpty(sourceText) && !TextUtils.isEmpty(translatedText))
                                        translateCacheAdd(cacheKey, translatedText);

                                    if (delegate != null)
                                        delegate.onCompleteTranslate(translatedText);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.d(TAG, "mlTranslator.translate().addOnFailureListener");
                                    mlTranslator.close();
                                    if (delegate != null) delegate.onErrorTranslate();
                                }
                            });
        }
    }

    /**
     * Offline translation entry point. The undetermined tag 'und' from language identification is
     * rejected at once. When both codes are in the ready set, translation runs immediately.
     * Otherwise the pair model is downloaded first, and on success both codes are marked ready and
     * internalTranslate is called from the listener, so the delegate hears back only after the
     * download. The synchronized lock covers only the code run during the call, not the listener
     * callbacks.
     */
    public synchronized void translateFT(final String sourceText, final String fromLang, final String toLang, final TranslateEvents delegate) {
        if (TextUtils.equals(fromLang, "und")){
            delegate.onErrorTranslate();
            return ;
        }

        if (isLangReady(fromLang) && isLangReady(toLang)) {
            internalTranslate(sourceText, fromLang, toLang, delegate);
        }
        else{
            TranslatorOptions options =
                    new TranslatorOptions.Builder()
                            .setSourceLanguage(fromLang)
                            .setTargetLanguage(toLang)
                            .build();

            final Translator mlTranslator = Translation.getClient(options);
            mlTranslator.downloadModelIfNeeded()
                    .addOnSuccessListener(
                            new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(@NonNull Void v) {
                                    mlTranslator.close();
                                    addLangToReady(fromLang);
                                    addLangToReady(toLang);

                                    internalTranslate(sourceText, fromLang, toLang, delegate);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // A failed download here also clears the ready flag set for
                                    // the initial pair.
                                    isReadyToTranslate = false;
                                    Log.d(TAG, "mlTranslator.downloadModelIfNeeded().addOnFailureListener");
                                    mlTranslator.close();

                                    if (delegate != null) delegate.onErrorTranslate();
                                }
                            });
        }
    }
    /**
     * Chooses the back end. When isAlreadyPurchasedSP reports a purchase, CloudTranslator is used
     * if the network is up and the offline path otherwise. In every other case MSTranslator is
     * used when remote config enables the cloud API, with no network check on that branch, else
     * the offline path. The target always comes from targetLang, while the caller supplies the
     * source, for example a detected language.
     */
    public synchronized void translate(Context context, final String sourceText, final String fromLang, final TranslateEvents delegate){
        final String toLang = targetLang.getCode();

        if (PurchaseUtils.isAlreadyPurchasedSP(context)){
            if (TrUtils.isNetworkAvailable(context)) CloudTranslator.translate(context, sourceText, fromLang, toLang, delegate);
            else translateFT(sourceText, fromLang, toLang, delegate);
        }
        else{
            if (RemoteConfigUnit.getIsCloudAPIEnabled(context)) MSTranslator.translate(context, sourceText, fromLang, toLang, delegate);
            else translateFT(sourceText, fromLang, toLang, delegate);
        }
    }


    //--------------------------------------------------------------------------------
    //
    //  Language detection module
    //
    //----------------------
    public synchronized void identifyLang(String text, final IdentifyLangEvents delegate){
        // A new identifier client is made on each call and closed in whichever listener runs. The
        // first entry of the possible-language list decides the outcome: a real tag goes to
        // OnIdentifySuccess, while an empty list or 'und' goes to OnIdentifyFail.
        final LanguageIdentifier languageIdentifier =
                LanguageIdentification.getClient();

        languageIdentifier.identifyPossibleLanguages(text)
                .addOnSuccessListener(
                new OnSuccessListener<List<IdentifiedLanguage>>() {
                    @Override
                    public void onSuccess(@NonNull List<IdentifiedLanguage> identifiedLanguages) {
                        languageIdentifier.close();
                        if (identifiedLanguages.size() <= 0){
                            delegate.OnIdentifyFail();
                            return ;
                        }

                        IdentifiedLanguage identifiedLanguage = identifiedLanguages.get(0);
                        final String lang = identifiedLanguage.getLanguageTag();
                        Log.d(TAG, "languageIdentifier.identifyLanguage " + "onSuccess");
                        if (delegate != null){
                            if (!lang.equals("und"))
                                delegate.OnIdentifySuccess(lang);
                            else
                                delegate.OnIdentifyFail();
                        }
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            // An identification error is reported as a failed identification.
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                languageIdentifier.close();
                                if (delegate != null) delegate.OnIdentifyFail();
                            }
                        });
    }

    /**
     * Callbacks for identifyLang; the success argument is an ML Kit language tag and is never
     * 'und'.
     */
    public interface IdentifyLangEvents{
        void OnIdentifySuccess(String languageCode);
        void OnIdentifyFail();
    }

    //--------------------------------------------------------------------------------
    //
    //  Engine data classes
    //
    //--------------------------------------------------------------------------------
    public static class Language implements Comparable<Language> {
        /**
         * Identity is the code alone: equals and hashCode use only this field, so two instances
         * with the same code match in sets and maps whatever their isCanDownload value.
         */
        private final String code;
        /**
         * getAvailableLanguages sets this false when TranslateLanguage has no on-device model for
         * the code.
         */
        private boolean isCanDownload = true;

        public Language(String code) {
            this.code = code;
        }

        /**
         * Name in the device locale. For 'und' it returns the detect-language string, taken from
         * app resources when a context exists and otherwise a fixed English text. When Locale
         * gives back the lowercased code itself, the local table is tried.
         */
        public String getDisplayName() {
            if (TextUtils.equals(code, "und")){
                Context context = App.getContext();
                if (context != null){
                    return context.getString(R.string.detect_lang);
                }
                else{
                    return "Detect Language";
                }
            }

            String displayName = new Locale(code).getDisplayName();
            if (TextUtils.equals(displayName, code.toLowerCase()))
                displayName = internalGetDisplayName(code);
            return displayName;
        }

        /**
         * Follows the same rules as getDisplayName but takes names in US English; the 'und' label
         * still comes from app resources, so it follows the app's language.
         */
        public String getDisplayName_EN() {
            if (TextUtils.equals(code, "und")){
                Context context = App.getContext();
                if (context != null){
                    return context.getString(R.string.detect_lang);
                }
                else{
                    return "Detect Language";
                }
            }

            String displayName = new Locale(code).getDisplayName(Locale.US);
            if (TextUtils.equals(displayName, code.toLowerCase()))
                displayName = internalGetDisplayName(code);
            return displayName;
        }
        /**
         * Fallback names for codes that Locale does not name. The input is lowercased first, and a
         * code not in the table comes back lowercased, e.g. 'XYZ' yields 'xyz'. The map is rebuilt
         * on every call.
         */
        public String internalGetDisplayName(String langCode) {
            final String lang = langCode.toLowerCase();
            Map<String, String> languageCodes = new HashMap<String, String>();
            languageCodes.put("fr-ca", "Français (Canada)"); // French (Canada)
            languageCodes.put("kmr", "Kurdish (Northern)");  // Northern Kurdish
            languageCodes.put("lzh", "Chinese (Literary)");
            languageCodes.put("mww", "Hmong Daw");
            languageCodes.put("otq", "Querétaro Otomi");
            languageCodes.put("prs", "\u062f\u0631\u06cc"); // Dari
            languageCodes.put("pt-pt", "Português (Portugal)"); // Portuguese(Portugal)
            languageCodes.put("sr-cyrl", "Српски (ћирилица)"); // Serbian (cyrillic)
            languageCodes.put("sr-latn", "Srpski (latinica)"); // Serbian (latin)
            languageCodes.put("tlh-latn", "Klingon (Latin)"); // klingon (latin)
            languageCodes.put("tlh-piqd", "Klingon (pIqaD)"); // klingon (piqaD)
            languageCodes.put("yua", "Yucatec Maya");
            languageCodes.put("zh-hans", "中文 (简体)"); // Chinese(Hans)
            languageCodes.put("zh-hant", "繁體中文 (繁體)"); // Chinese (Hant)
            return languageCodes.containsKey(lang) ? languageCodes.get(lang) : lang;
        }

        public String getCode() { return code; }

        @Override public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Language)) return false;
            return ((Language)o).code.equals(code);
        }

        @Override public String toString() {
            return getDisplayName();
        }

        @Override public int hashCode() {
            return code.hashCode();
        }

        /**
         * Orders by localized display name with a case-sensitive comparison; getAvailableLanguages
         * sorts case-insensitively with its own comparator instead.
         */
        @Override public int compareTo(@NonNull Language o) {
            return getDisplayName().compareTo(o.getDisplayName());
        }

        public boolean isCanDownload() {
            return isCanDownload;
        }

        public void setCanDownload(boolean canDownload) {
            isCanDownload = canDownload;
        }
    }

    /**
     * Translation callbacks; the shown code calls only the String overload and onErrorTranslate.
     */
    public interface TranslateEvents {
        void onCompleteTranslate(String translatedText);
        void onCompleteTranslate(TranslatedObject translatedObject);
        void onErrorTranslate();
    }
    /**
     * Result of getDownloadedLanguages, delivered only on success, since a failed query is just
     * printed.
     */
    public interface ModelManagerDLEvents {
        void OnGetDownloadedList(List<Language> languageList);
    }
    /**
     * Result of downloadLanguage; each call reports at most one of these outcomes.
     */
    public interface ModelManagerDLEvents2{
        void OnCompleteDownload(Language language);
        void OnFailureDownload(Language language, Exception e);
    }


    //--------------------------------------------------------------------------------
    //
    //  Engine static utils
    //
    //--------------------------------------------------------------------------------
    public static void setUseOnlyMLKITLangs(boolean useOnlyMLKITLangs) {
        CTranslator.useOnlyMLKITLangs = useOnlyMLKITLangs;
    }

    /**
     * Builds the selectable list. Codes come from CloudTranslator, falling back to the ML Kit list
     * when that list is empty or when useOnlyMLKITLangs is set. Each code is normalized through
     * TranslateLanguage.fromLanguageTag; a code with no ML Kit model keeps its raw form and is
     * marked as not downloadable. Entries with an empty display name are dropped.
     */
    public static List<Language> getAvailableLanguages(Context context, boolean isAddAutoDetect) {
        List<Language> ls = new ArrayList<Language>();
        List<String> codes = CloudTranslator.getLanguagesList(context);

        if (codes.size() <= 0)
            codes = getAvailableLanguagesCodes();

        if (useOnlyMLKITLangs)
            codes = getAvailableLanguagesCodes();

        // The auto-detect entry is added before sorting, so it lands wherever its display name
        // sorts rather than first.
        if (isAddAutoDetect)
            ls.add(new Language("und"));

        for (String it: codes){
            final String convCode = TranslateLanguage.fromLanguageTag(it);
            boolean isCanDownload = true;

            String code = it;
            if (convCode != null){
                code = convCode;
            }
            else{
                isCanDownload = false;
            }

            Language language = new Language(code);
            language.setCanDownload(isCanDownload);
            if (!TextUtils.isEmpty(language.getDisplayName())) ls.add(language);
        }

        // Case-insensitive sort by display name in the device locale.
        Collections.sort(ls, new Comparator<Language>() {
            public int compare(Language obj1, Language obj2) {
                return obj1.getDisplayName().compareToIgnoreCase(obj2.getDisplayName());
            }
        });

        return ls;
    }

    /**
     * Maps each downloaded model's tag back through fromLanguageTag. A failed query only prints
     * the stack trace and never calls the delegate.
     */
    public static void getDownloadedLanguages(final ModelManagerDLEvents delegate){
        RemoteModelManager modelManager = RemoteModelManager.getInstance();
        modelManager.getDownloadedModels(TranslateRemoteModel.class)
                .addOnSuccessListener(new OnSuccessListener<Set<TranslateRemoteModel>>() {
                    @Override
                    public void onSuccess(Set<TranslateRemoteModel> remoteModels) {
                        List<Language> outList = new ArrayList<>();
                        for (TranslateRemoteModel model : remoteModels) {
                            String code = model.getLanguage();
                            outList.add(new Language(TranslateLanguage.fromLanguageTag(code)));
                        }

                        if (delegate != null) delegate.OnGetDownloadedList(outList);
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });
    }
    /**
     * If ignoreCloud is false, remote config enables the cloud API and the network is up, success
     * is reported at once and no model is fetched. Otherwise a code with no ML Kit model fails
     * immediately with a bare Exception, and a supported code is downloaded with default
     * conditions.
     */
    public static void downloadLanguage(Context context, boolean ignoreCloud, final Language language, final ModelManagerDLEvents2 delegate){
        if (!ignoreCloud){
            if (RemoteConfigUnit.getIsCloudAPIEnabled(context) && TrUtils.isNetworkAvailable(context)){
                if (delegate != null) delegate.OnCompleteDownload(language);

                return ;
            }
        }

        final String modelLang = TranslateLanguage.fromLanguageTag(language.getCode());
        if (TextUtils.isEmpty(modelLang)){
            if (delegate != null) delegate.OnFailureDownload(language, new Exception());
            return ;

        }

        RemoteModelManager dlManager = RemoteModelManager.getInstance();

        TranslateRemoteModel model = new TranslateRemoteModel.Builder(modelLang).build();
        DownloadConditions conditions = new DownloadConditions.Builder().build();

        dlManager.download(model, conditions)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Success is reported only for a successful task, and failures reach the
                        // delegate through the failure listener, so each outcome is reported once.
                        if (delegate != null && task.isSuccessful()) delegate.OnCompleteDownload(language);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (delegate != null) delegate.OnFailureDownload(language, e);
                    }
                });
    }

    /**
     * The full list of ML Kit on-device translation language codes.
     */
    public static List<String> getAvailableLanguagesCodes() {
        return TranslateLanguage.getAllLanguages();
    }

}
