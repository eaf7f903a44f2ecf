/*
 * Translates text through a remote JSON translation endpoint with HTTP POST and reports results
 * through callback interfaces. translateList and translate each start a new thread that calls
 * getAPIResponse, which posts a form-encoded body and returns the whole response, or "" on any
 * exception. The thread parses the response with Gson into APIResponse, takes the translated_json
 * entry for the target language, parses that string again as JSONTextPart, and hands the texts to
 * the delegate. An empty response, a missing entry or any exception goes to the error helpers
 * instead.
 */
package photo.translate.camera.translator.travel.translator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NlpTranslator {

    /**
     * Routes a list failure to the list callback; the Context is not used, and a null delegate is
     * ignored.
     */
    private static void apiListError(Context activity, CloudTranslator.CloudTranslatorEvents delegate) {
        if (delegate == null)
            return;

        delegate.OnErrorTranslate();
    }

    /**
     * Single-text counterpart of apiListError, calling onErrorTranslate on the text callback.
     */
    private static void apiTextError(Context activity, CTranslator.TranslateEvents delegate) {
        if (delegate == null)
            return;

        delegate.onErrorTranslate();
    }

    /**
     * Blocks until the whole body is read, joining lines with their line breaks dropped because
     * readLine strips them. Being static synchronized, it lets only one request in this class run
     * at a time, however many threads call it. HttpURLConnection.getInputStream throws for status
     * 400 and above, so error statuses also end in "".
     */
    private static synchronized String getAPIResponse(List<String> inputList, String tlFrom, String tlTo) {

        try {
            URL url = new URL("https://nlp-translation.p.rapidapi.com/v1/jsontranslate");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("x-rapidapi-key", "YOUR_RAPIDAPI_KEY");
            connection.setRequestProperty("x-rapidapi-host", "nlp-translation.p.rapidapi.com");

            // With a null list no body is written, but the request is still sent.
            if (inputList != null) {
                // Only the json part is URL-encoded below; tlFrom and tlTo go into the body as
                // given, so for example from=en&to=fr&json= is followed by the encoded JSON.
                String data = "from=" + tlFrom + "&to=" + tlTo + "&json=";

                try (OutputStream os = connection.getOutputStream()) {
                    // Gson turns the list into a JSON array wrapped in a texts object before form
                    // encoding, so ["Hi"] becomes {"texts":["Hi"]}, sent as
                    // %7B%22texts%22%3A%5B%22Hi%22%5D%7D.
                    String jValue = data + URLEncoder.encode("{\"texts\":" + new GsonBuilder().create().toJson(inputList) + "}", "utf-8");
                    byte[] input = jValue.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
            }
            connection.connect();

            StringBuilder result = new StringBuilder();
            // The reader has no explicit charset, so the response is decoded with the platform
            // default.
            try (BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    result.append(inputLine);
                }
                return result.toString();

            } catch (Exception e) {
                e.printStackTrace();

                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }

    }

    /**
     * Nothing is sent when the delegate is null. The synchronized lock is held only while the
     * thread is started, and the delegate is called on that new thread, not on the caller's
     * thread.
     */
    public static synchronized void translateList(Context activity, List<String> inputList, String tlFrom, String tlTo, CloudTranslator.CloudTranslatorEvents delegate) {
        if (delegate == null)
            return;

        new Thread() {
            public void run() {

                try {
                    String apiResponseString = getAPIResponse(inputList, tlFrom, tlTo);

                    if (TextUtils.isEmpty(apiResponseString)) {
                        NlpTranslator.apiListError(activity, delegate);
                        return;
                    }

                    Gson gson = new GsonBuilder().create();
                    // A body that is not a JSON object makes Gson throw, and a body of null yields
                    // a null object that fails on the next line; both reach the catch and the
                    // error callback.
                    APIResponse apiResponse = gson.fromJson(apiResponseString, APIResponse.class);
                    Log.d("", "apiResponse = " + apiResponse.translated_json);

                    // translated_json maps a language code to a string that holds JSON itself, so
                    // a missing key for tlTo counts as a failure.
                    if (apiResponse.translated_json != null && apiResponse.translated_json.get(tlTo) != null) {
                        // The second parse turns that inner string into the texts list; a null
                        // texts field makes the loop below throw, which ends in the error
                        // callback.
                        JSONTextPart jsonTextPart = gson.fromJson(apiResponse.translated_json.get(tlTo), NlpTranslator.JSONTextPart.class);

                        List<CloudTranslator.TranslatedTextObject> resultList = new ArrayList<>();
                        for (String textPart : jsonTextPart.texts) {
                            resultList.add(new CloudTranslator.TranslatedTextObject(textPart, tlFrom));
                        }

                        // For example, three inputs and two translations add one "ERROR" entry;
                        // more translations than inputs are passed on untrimmed. The delegate
                        // pairs inputs and results by position.
                        if (resultList.size() < inputList.size()) {
                            // pad missing translations so the result matches the input size
                            int missing = inputList.size() - resultList.size();
                            for (int i = 0; i < missing; i++) {
                                resultList.add(new CloudTranslator.TranslatedTextObject("ERROR", tlFrom));
                            }
                        }

                        delegate.OnCompleteTranslate(inputList, resultList);

                    } else {
                        NlpTranslator.apiListError(activity, delegate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    NlpTranslator.apiListError(activity, delegate);
                }
            }
        }.start();
    }

    /**
     * Not synchronized, unlike translateList; the single text is wrapped in a one-element list so
     * it shares the request path.
     */
    public static void translate(Context activity, String text, String tlFrom, String tlTo, CTranslator.TranslateEvents delegate) {
        if (delegate == null)
            return;

        new Thread() {
            public void run() {

                try {
                    List inputList = new ArrayList();
                    inputList.add(text);
                    String apiResponseString = getAPIResponse(inputList, tlFrom, tlTo);

                    if (TextUtils.isEmpty(apiResponseString)) {
                        NlpTranslator.apiTextError(activity, delegate);
                        return;
                    }

                    Gson gson = new GsonBuilder().create();
                    APIResponse apiResponse = gson.fromJson(apiResponseString, APIResponse.class);

                    if (apiResponse.translated_json != null && apiResponse.translated_json.get(tlTo) != null) {
                        JSONTextPart jsonTextPart = gson.fromJson(apiResponse.translated_json.get(tlTo), NlpTranslator.JSONTextPart.class);
                        // Only the first translated string is used; an empty texts list throws
                        // here and ends in the error callback.
                        String resultString = jsonTextPart.texts.get(0);
                        delegate.onCompleteTranslate(resultString);

                    } else {
                        NlpTranslator.apiTextError(activity, delegate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    NlpTranslator.apiTextError(activity, delegate);
                }
            }
        }.start();
    }

    private static class APIRequest {
        public String from;
        public String to;
        public List<String> json;

        public APIRequest() {
        }
    }

    /**
     * Gson fills fields by exact JSON name, leaving absent ones null or 0; only translated_json is
     * read.
     */
    private static class APIResponse {
        public String from;
        public String to;
        public String protected_words;
        public String protected_keys;
        public String original_json;
        public Map<String, String> translated_json;
        public int translated_characters;
        public int status;

        public APIResponse() {
        }
    }

    /**
     * Shape of the JSON string stored under the target language key in translated_json.
     */
    private static class JSONTextPart {
        public List<String> texts;
    }

}
