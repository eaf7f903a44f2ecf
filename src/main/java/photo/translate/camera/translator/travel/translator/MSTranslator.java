package photo.translate.camera.translator.travel.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.mlkit.nl.translate.TranslateLanguage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.utils.Constants;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;

/**
 * Client of Microsoft Translator (v3). Requests run on a background thread and report through
 * callbacks on that thread. An empty response string stands for any transport or HTTP failure.
 */
public class MSTranslator {

    private static final String API_URL = "https://api.cognitive.microsofttranslator.com";

    private static String getAPIResponse(Context context, String urlString, String jsonData) {
        return CloudTranslator.getAPIResponse(urlString, "application/json; charset=UTF-8", jsonData,
                "Ocp-Apim-Subscription-Key", RemoteConfigUnit.getMSAPIKey(context));
    }

    /**
     * The translations of inputList in its order, or null on failure. "und" leaves the source out,
     * so the service detects it.
     */
    private static List<CloudTranslator.TranslatedTextObject> getTranslations(Context context, List<String> inputList, String tlFrom, String tlTo) throws Exception {
        boolean detect = TextUtils.isEmpty(tlFrom) || TextUtils.equals(tlFrom, "und");
        String urlString = API_URL + "/translate?api-version=3.0&to=" + URLEncoder.encode(tlTo, "utf-8");
        if (!detect) {
            urlString += "&from=" + URLEncoder.encode(tlFrom, "utf-8");
        }

        List<RequestItem> requestItems = new ArrayList<>();
        for (String text : inputList) {
            requestItems.add(new RequestItem(text));
        }

        Gson gson = new Gson();
        String apiResponseString = getAPIResponse(context, urlString, gson.toJson(requestItems));
        if (TextUtils.isEmpty(apiResponseString)) {
            return null;
        }

        ResponseItem[] responseItems = gson.fromJson(apiResponseString, ResponseItem[].class);
        if (responseItems == null || responseItems.length != inputList.size()) {
            return null;
        }

        List<CloudTranslator.TranslatedTextObject> resultList = new ArrayList<>();
        for (ResponseItem item : responseItems) {
            String lang = tlFrom;
            if (detect && item.detectedLanguage != null) {
                lang = item.detectedLanguage.language;
            }
            resultList.add(new CloudTranslator.TranslatedTextObject(item.translations.get(0).text, lang));
        }
        return resultList;
    }

    /**
     * The result list has the size and order of inputList.
     */
    public static void translateList(Context context, List<String> inputList, String tlFrom, String tlTo, CloudTranslator.CloudTranslatorEvents delegate) {
        CloudTranslator.translateList(MSTranslator::getTranslations, context, inputList, tlFrom, tlTo, delegate);
    }

    public static void translate(Context context, String text, String tlFrom, String tlTo, CTranslator.TranslateEvents delegate) {
        CloudTranslator.translate(MSTranslator::getTranslations, context, text, tlFrom, tlTo, delegate);
    }

    /**
     * Fetches the service's translation languages and keeps the raw response under
     * SP_KEY_MSCLOUDLANGSLIST. On error an earlier list stays in place.
     */
    public static void initLangsFromCloud(Context context) {
        new Thread() {
            public void run() {
                String apiResponseString = getAPIResponse(context, API_URL + "/languages?api-version=3.0&scope=translation", null);
                if (!TextUtils.isEmpty(apiResponseString)) {
                    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    ed.putString(Constants.SP_KEY_MSCLOUDLANGSLIST, apiResponseString);
                    ed.apply();
                }
            }
        }.start();
    }

    /**
     * The codes of the stored language list, in the form Language.getCode() has (through
     * TranslateLanguage.fromLanguageTag where ML Kit knows the tag); empty when there is none.
     */
    public static List<String> getLanguagesList(Context context) {
        List<String> codes = new ArrayList<>();
        String responseText = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SP_KEY_MSCLOUDLANGSLIST, "");
        try {
            JsonObject response = new Gson().fromJson(responseText, JsonObject.class);
            if (response != null && response.has("translation")) {
                for (String code : response.getAsJsonObject("translation").keySet()) {
                    String convCode = TranslateLanguage.fromLanguageTag(code);
                    codes.add(convCode != null ? convCode : code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codes;
    }

    private static class RequestItem {
        public String Text;

        public RequestItem(String text) {
            Text = text;
        }
    }

    /**
     * Gson fills these from the response body.
     */
    private static class ResponseItem {
        public DetectedLanguage detectedLanguage;
        public List<ResponseTranslation> translations;
    }

    private static class DetectedLanguage {
        public String language;
    }

    private static class ResponseTranslation {
        public String text;
        public String to;
    }

}
