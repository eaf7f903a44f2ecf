package photo.translate.camera.translator.travel.translator;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.utils.Constants;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;

/**
 * Client of Google Cloud Translation (v2, basic). Requests run on a background thread and report
 * through callbacks on that thread. An empty response string stands for any transport or HTTP
 * failure.
 */
public class CloudTranslator {

    private static final String API_URL = "https://translation.googleapis.com/language/translate/v2";

    public interface CloudTranslatorEvents {
        void OnCompleteTranslate(List<String> sourceList, List<TranslatedTextObject> translatedList);
        void OnErrorTranslate();
    }

    public interface CloudTranslatorLangEvents {
        void OnComplete(String responseText);
        void OnError();
    }

    /**
     * One translation and the source language: the detected one when the source was "und", else
     * the one asked for.
     */
    public static class TranslatedTextObject {
        public String translatedText;
        public String detectedLanguage;

        public TranslatedTextObject(String translatedText, String detectedLanguage) {
            this.translatedText = translatedText;
            this.detectedLanguage = detectedLanguage;
        }
    }

    /**
     * POSTs the body (GET when it is null) and returns the response body, or "" on any exception,
     * including an HTTP error status. header is an optional request header's name and value.
     */
    static String getAPIResponse(String urlString, String contentType, String body, String... header) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (header.length == 2) {
                connection.setRequestProperty(header[0], header[1]);
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            StringBuilder result = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    result.append(inputLine);
                }
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * The translations of inputList in its order, or null on failure. "und" leaves the source out,
     * so the service detects it.
     */
    private static List<TranslatedTextObject> getTranslations(Context context, List<String> inputList, String tlFrom, String tlTo) throws Exception {
        StringBuilder data = new StringBuilder();
        data.append("key=").append(URLEncoder.encode(RemoteConfigUnit.getCloudAPIKey(context), "utf-8"));
        for (String text : inputList) {
            data.append("&q=").append(URLEncoder.encode(text, "utf-8"));
        }
        data.append("&target=").append(URLEncoder.encode(tlTo, "utf-8"));
        boolean detect = TextUtils.isEmpty(tlFrom) || TextUtils.equals(tlFrom, "und");
        if (!detect) {
            data.append("&source=").append(URLEncoder.encode(tlFrom, "utf-8"));
        }
        data.append("&format=text");

        String apiResponseString = getAPIResponse(API_URL, "application/x-www-form-urlencoded", data.toString());
        if (TextUtils.isEmpty(apiResponseString)) {
            return null;
        }

        APIResponse apiResponse = new GsonBuilder().create().fromJson(apiResponseString, APIResponse.class);
        if (apiResponse.data == null || apiResponse.data.translations == null
                || apiResponse.data.translations.size() != inputList.size()) {
            return null;
        }

        List<TranslatedTextObject> resultList = new ArrayList<>();
        for (Translation translation : apiResponse.data.translations) {
            resultList.add(new TranslatedTextObject(translation.translatedText, detect ? translation.detectedSourceLanguage : tlFrom));
        }
        return resultList;
    }

    /** A service's request: the translations of inputList in its order, or null on failure. */
    interface Translations {
        List<TranslatedTextObject> get(Context context, List<String> inputList, String tlFrom, String tlTo) throws Exception;
    }

    /**
     * The result list has the size and order of inputList.
     */
    public static void translateList(Context context, List<String> inputList, String tlFrom, String tlTo, CloudTranslatorEvents delegate) {
        translateList(CloudTranslator::getTranslations, context, inputList, tlFrom, tlTo, delegate);
    }

    public static void translate(Context context, String text, String tlFrom, String tlTo, CTranslator.TranslateEvents delegate) {
        translate(CloudTranslator::getTranslations, context, text, tlFrom, tlTo, delegate);
    }

    /**
     * Runs the request on a new thread and reports through the delegate on that thread.
     */
    static void translateList(Translations service, Context context, List<String> inputList, String tlFrom, String tlTo, CloudTranslatorEvents delegate) {
        if (delegate == null)
            return;

        new Thread() {
            public void run() {
                List<TranslatedTextObject> resultList = null;
                try {
                    resultList = service.get(context, inputList, tlFrom, tlTo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resultList == null)
                    delegate.OnErrorTranslate();
                else
                    delegate.OnCompleteTranslate(inputList, resultList);
            }
        }.start();
    }

    static void translate(Translations service, Context context, String text, String tlFrom, String tlTo, CTranslator.TranslateEvents delegate) {
        if (delegate == null)
            return;

        new Thread() {
            public void run() {
                List<TranslatedTextObject> resultList = null;
                try {
                    List<String> inputList = new ArrayList<>();
                    inputList.add(text);
                    resultList = service.get(context, inputList, tlFrom, tlTo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resultList == null)
                    delegate.onErrorTranslate();
                else
                    delegate.onCompleteTranslate(resultList.get(0).translatedText);
            }
        }.start();
    }

    /**
     * Fetches the service's language list and hands over the raw response, which App keeps under
     * SP_KEY_CLOUDLANGSLIST for getLanguagesList.
     */
    public static void initLangsFromCloud(Context context, CloudTranslatorLangEvents delegate) {
        new Thread() {
            public void run() {
                String apiResponseString = "";
                try {
                    apiResponseString = getAPIResponse(API_URL + "/languages?key="
                            + URLEncoder.encode(RemoteConfigUnit.getCloudAPIKey(context), "utf-8") + "&target=en", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (delegate == null)
                    return;
                if (TextUtils.isEmpty(apiResponseString))
                    delegate.OnError();
                else
                    delegate.OnComplete(apiResponseString);
            }
        }.start();
    }

    /**
     * The language codes of the stored list response; empty when there is none.
     */
    public static List<String> getLanguagesList(Context context) {
        List<String> codes = new ArrayList<>();
        String responseText = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SP_KEY_CLOUDLANGSLIST, "");
        try {
            APIResponse apiResponse = new Gson().fromJson(responseText, APIResponse.class);
            if (apiResponse != null && apiResponse.data != null && apiResponse.data.languages != null) {
                for (LanguageItem item : apiResponse.data.languages) {
                    codes.add(item.language);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codes;
    }

    /**
     * Gson fills these from the response body.
     */
    private static class APIResponse {
        public ResponseData data;
    }

    private static class ResponseData {
        public List<Translation> translations;
        public List<LanguageItem> languages;
    }

    private static class Translation {
        public String translatedText;
        public String detectedSourceLanguage;
    }

    private static class LanguageItem {
        public String language;
        public String name;
    }

}
