/*
 * Translates text through a second remote endpoint over form-encoded HTTP POST, with the same
 * threading and callback flow as the JSON translator. getAPIResponse sends only the first entry of
 * the list as the text field, so each request carries one text. translate hands the result entry
 * for the target language straight to its callback. translateList instead parses that entry as a
 * JSON object with a texts array, pads the list to the input size and passes it on. An empty
 * response, a missing entry or any exception reaches the error helpers.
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

public class RimediaTranslator {

    /**
     * Calls OnErrorTranslate on the list callback; the Context is ignored and a null delegate does
     * nothing.
     */
    private static void apiListError(Context activity, CloudTranslator.CloudTranslatorEvents delegate) {
        if (delegate == null)
            return;

        delegate.OnErrorTranslate();
    }

    /**
     * Calls onErrorTranslate on the text callback under the same null rule.
     */
    private static void apiTextError(Context activity, CTranslator.TranslateEvents delegate) {
        if (delegate == null)
            return;

        delegate.onErrorTranslate();
    }

    /**
     * Static synchronized, so only one request in this class runs at a time. Any exception,
     * including an error HTTP status or an empty list, returns "".
     */
    private static synchronized String getAPIResponse(List<String> inputList, String tlFrom, String tlTo) {

        try {
            URL url = new URL("https://rimedia-translation.p.rapidapi.com/api_translate_limited.php");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("x-rapidapi-key", "YOUR_RAPIDAPI_KEY");
            connection.setRequestProperty("x-rapidapi-host", "rimedia-translation.p.rapidapi.com");

            if (inputList != null) {
                // The body has fixed protected and translate_capital fields, for example
                // from=es&to=en&protected=&translate_capital=true&text=Hola; only the text value
                // is URL-encoded.
                String data = "from=" + tlFrom + "&to=" + tlTo + "&protected=&translate_capital=true&text=";

                try (OutputStream os = connection.getOutputStream()) {
                    // Only index 0 is sent, so ["Hola","Adios"] posts just Hola; an empty list
                    // throws here and ends in "".
                    String jValue = data + URLEncoder.encode(inputList.get(0), "utf-8");
                    byte[] input = jValue.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
            }
            connection.connect();

            StringBuilder result = new StringBuilder();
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
     * Returns at once when the delegate is null; otherwise the lock is held only while the thread
     * starts, and callbacks run on that thread.
     */
    public static synchronized void translateList(Context activity, List<String> inputList, String tlFrom, String tlTo, CloudTranslator.CloudTranslatorEvents delegate) {
        if (delegate == null)
            return;

        new Thread() {
            public void run() {

                try {
                    String apiResponseString = getAPIResponse(inputList, tlFrom, tlTo);

                    if (TextUtils.isEmpty(apiResponseString)) {
                        RimediaTranslator.apiListError(activity, delegate);
                        return;
                    }

                    Gson gson = new GsonBuilder().create();
                    // A non-JSON body makes Gson throw, and a literal null body leaves apiResponse
                    // null, which fails on the next line; both end in the error callback.
                    APIResponse apiResponse = gson.fromJson(apiResponseString, APIResponse.class);
                    Log.d("", "apiResponse = " + apiResponse.result);

                    if (apiResponse.result != null && apiResponse.result.get(tlTo) != null) {
                        // The entry for tlTo is parsed again as a JSON object with a texts array;
                        // a value that is not such an object makes Gson throw, ending in the error
                        // callback.
                        JSONTextPart jsonTextPart = gson.fromJson(apiResponse.result.get(tlTo), RimediaTranslator.JSONTextPart.class);

                        List<CloudTranslator.TranslatedTextObject> resultList = new ArrayList<>();
                        for (String textPart : jsonTextPart.texts) {
                            resultList.add(new CloudTranslator.TranslatedTextObject(textPart, tlFrom));
                        }

                        // For example, two inputs and one parsed text give one "ERROR" entry
                        // appended; extra texts are kept.
                        if (resultList.size() < inputList.size()) {
                            // pad missing translations so the result matches the input size
                            int missing = inputList.size() - resultList.size();
                            for (int i = 0; i < missing; i++) {
                                resultList.add(new CloudTranslator.TranslatedTextObject("ERROR", tlFrom));
                            }
                        }

                        delegate.OnCompleteTranslate(inputList, resultList);

                    } else {
                        RimediaTranslator.apiListError(activity, delegate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    RimediaTranslator.apiListError(activity, delegate);
                }
            }
        }.start();
    }

    public static void translate(Context activity, String text, String tlFrom, String tlTo, CTranslator.TranslateEvents delegate) {
        if (delegate == null)
            return;

        new Thread() {
            public void run() {

                try {
                    // The raw list holds the one text only to fit getAPIResponse, which reads just
                    // its first entry.
                    List inputList = new ArrayList();
                    inputList.add(text);
                    String apiResponseString = getAPIResponse(inputList, tlFrom, tlTo);

                    if (TextUtils.isEmpty(apiResponseString)) {
                        RimediaTranslator.apiTextError(activity, delegate);
                        return;
                    }

                    Gson gson = new GsonBuilder().create();
                    APIResponse apiResponse = gson.fromJson(apiResponseString, APIResponse.class);

                    if (apiResponse.result != null && apiResponse.result.get(tlTo) != null) {
                        // Unlike translateList, the value is used as is, with no second parse.
                        String resultString = apiResponse.result.get(tlTo);
                        delegate.onCompleteTranslate(resultString);

                    } else {
                        RimediaTranslator.apiTextError(activity, delegate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    RimediaTranslator.apiTextError(activity, delegate);
                }
            }
        }.start();
    }

    /**
     * Holds the same form fields the request body spells out, with translate_capital defaulting to
     * true.
     */
    private static class APIRequest {
        public String text;
        public String from;
        public String to;
        public boolean translate_capital = true;

        public APIRequest() {
        }
    }

    /**
     * Gson sets fields by matching JSON names, so absent ones stay null, 0 or false; only result
     * is read.
     */
    private static class APIResponse {
        public int code;
        public String message;
        public String status;
        public String text;
        public String from;
        public String to;
        public boolean translate_capital;
        public int count_characters;
        public int count_words;
        public Map<String, String> result;

        public APIResponse() {
        }
    }

    /**
     * Expected shape of a result value when translateList parses it as JSON.
     */
    private static class JSONTextPart {
        public List<String> texts;
    }

}
