/*
 * Stand-in for the translation web services the app calls: Google Cloud Translation v2
 * (CloudTranslator), Microsoft Translator v3 (MSTranslator) and the two RapidAPI services
 * (NlpTranslator, RimediaTranslator), and for the two Firebase servers that the firebase-config
 * library calls: Firebase Installations (an installation and its auth token) and Remote Config's
 * fetch, which answers the parameters of a template file (stubs/remote-config.json, or the file
 * that -Dremote.config names) as entries. Their servers can't be had here, so one small HTTP server on
 * loopback serves the requests these clients send, in the response shapes they parse, translating
 * through Debian's apertium (standin.Engines, as the ML Kit stand-ins do). start() also routes the services' fixed https hosts
 * to that server (a URL stream handler factory), so the app keeps its real URLs; every other URL
 * is opened as usual.
 *
 * Call TranslateServers.start() before the app runs (tests, start command); it is idempotent per
 * JVM. Robolectric loads this class once per sandbox class loader while java.net.URL is shared
 * and takes one factory per JVM, so the server's port and the "routed" flag live in system
 * properties, and the factory reads the port from there at each connection.
 */
package translate.server;

import com.optimaize.langdetect.DetectedLanguage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

import standin.Engines;

public class TranslateServers {

    private static final String PORT_PROPERTY = "translate.server.port";
    private static final String ROUTED_PROPERTY = "translate.server.routed";

    /** The hosts sent to the loopback server (the path stays the same). */
    private static final List<String> ROUTED_HOSTS = Arrays.asList(
            "translation.googleapis.com",
            "api.cognitive.microsofttranslator.com",
            "nlp-translation.p.rapidapi.com",
            "rimedia-translation.p.rapidapi.com",
            "firebaseinstallations.googleapis.com",
            "firebaseremoteconfig.googleapis.com");

    private static final String TEMPLATE_PROPERTY = "remote.config";

    /**
     * Starts the server and the routing once per JVM and returns the server's port.
     */
    public static int start() throws Exception {
        // the system properties are one object for every class loader
        synchronized (System.getProperties()) {
            if (System.getProperty(PORT_PROPERTY) == null) {
                System.setProperty(PORT_PROPERTY, String.valueOf(startServer()));
            }
            if (System.getProperty(ROUTED_PROPERTY) == null) {
                installRouting();
                System.setProperty(ROUTED_PROPERTY, "true");
            }
            return Integer.parseInt(System.getProperty(PORT_PROPERTY));
        }
    }

    private static int startServer() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new Handler());
        server.setExecutor(Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "translate-server");
                thread.setDaemon(true);
                return thread;
            }
        }));
        // the server's dispatcher thread takes the daemon flag of the thread that starts it, so
        // the server does not keep the JVM alive
        Thread starter = new Thread() {
            public void run() {
                server.start();
            }
        };
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return server.getAddress().getPort();
    }

    private static void installRouting() throws Exception {
        // made before the factory is set, so it keeps the JDK's own https handler
        final URL defaultHttps = new URL("https://localhost/");
        final URLStreamHandler httpsHandler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return route(u).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                return route(u).openConnection(p);
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }

            private URL route(URL u) throws IOException {
                String port = System.getProperty(PORT_PROPERTY);
                if (port != null && ROUTED_HOSTS.contains(u.getHost())) {
                    return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile());
                }
                // the context URL hands its (default) handler on to the new one
                return new URL(defaultHttps, u.toExternalForm());
            }
        };
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? httpsHandler : null;
                }
            });
        } catch (Error e) {
            throw new IllegalStateException("another URL stream handler factory is set", e);
        }
    }

    private static class Handler implements HttpHandler {
        private final Gson gson = new Gson();

        /** One translation and its source language. */
        private static class Result {
            final String text;
            final String sourceLang;

            Result(String text, String sourceLang) {
                this.text = text;
                this.sourceLang = sourceLang;
            }
        }

        /**
         * Translates every text into target, in order. A missing, "und" or "auto" source is
         * detected per text: the likeliest language an installed pair serves, else English. A pair
         * with no engine is a bad request.
         */
        private static List<Result> translate(List<String> texts, String source, String target) throws Exception {
            boolean detect = source == null || source.isEmpty() || source.equals("und") || source.equals("auto");
            List<Result> results = new ArrayList<>();
            for (String text : texts) {
                String from = detect ? "en" : source;
                for (DetectedLanguage found : detect ? Engines.languages(text) : new ArrayList<DetectedLanguage>()) {
                    if (Engines.servesLanguage(found.getLocale().getLanguage())) {
                        from = found.getLocale().getLanguage();
                        break;
                    }
                }
                try {
                    results.add(new Result(Engines.translate(from, target, text), from));
                } catch (IOException e) {
                    throw new IllegalArgumentException("Bad language pair: " + from + "|" + target);
                }
            }
            return results;
        }

        /** The languages of the installed pairs. */
        private static List<String> languages() {
            List<String> languages = new ArrayList<>();
            for (String code : Locale.getISOLanguages()) {
                if (Engines.servesLanguage(code)) languages.add(code);
            }
            return languages;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String response;
            try {
                String path = exchange.getRequestURI().getPath();
                InputStream requestBody = exchange.getRequestBody();
                // Firebase Installations sends its JSON gzipped
                String body = readBody("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                        ? new GZIPInputStream(requestBody) : requestBody);
                Map<String, List<String>> params = parseForm(exchange.getRequestURI().getRawQuery());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parseForm(body));
                }

                if (path.equals("/language/translate/v2")) {
                    response = googleTranslate(params);
                } else if (path.equals("/language/translate/v2/languages")) {
                    response = googleLanguages();
                } else if (path.equals("/translate")) {
                    response = msTranslate(params, body);
                } else if (path.equals("/languages")) {
                    response = msLanguages();
                } else if (path.equals("/v1/jsontranslate")) {
                    response = nlpTranslate(params);
                } else if (path.equals("/api_translate_limited.php")) {
                    response = rimediaTranslate(params);
                } else if (path.matches("/v1/projects/[^/]+/installations")) {
                    response = createInstallation(path, body);
                } else if (path.matches("/v1/projects/[^/]+/installations/[^/]+/authTokens:generate")) {
                    response = authToken().toString();
                } else if (path.matches("/v1/projects/[^/]+/namespaces/[^/]+:fetch")) {
                    response = fetchConfig();
                } else {
                    status = 404;
                    response = error(404, "Not found");
                }
            } catch (IllegalArgumentException e) {
                status = 400;
                response = error(400, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                response = error(500, String.valueOf(e));
            }

            byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }

        /** Google v2: q (repeated), target, source (optional) -> data.translations[]. */
        private String googleTranslate(Map<String, List<String>> params) throws Exception {
            String source = first(params, "source");
            List<Result> results = translate(all(params, "q"), source, required(params, "target"));
            JsonArray translations = new JsonArray();
            for (Result result : results) {
                JsonObject item = new JsonObject();
                item.addProperty("translatedText", result.text);
                if (source == null) {
                    item.addProperty("detectedSourceLanguage", result.sourceLang);
                }
                translations.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("translations", translations);
            JsonObject root = new JsonObject();
            root.add("data", data);
            return root.toString();
        }

        /** Google v2: data.languages[] of {language, name}. */
        private String googleLanguages() {
            JsonArray languages = new JsonArray();
            for (String code : languages()) {
                JsonObject item = new JsonObject();
                item.addProperty("language", code);
                item.addProperty("name", new Locale(code).getDisplayName(Locale.ENGLISH));
                languages.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("languages", languages);
            JsonObject root = new JsonObject();
            root.add("data", data);
            return root.toString();
        }

        /** Microsoft v3: ?to=..[&from=..], body [{"Text":..}] -> [{detectedLanguage, translations}]. */
        private String msTranslate(Map<String, List<String>> params, String body) throws Exception {
            String source = first(params, "from");
            List<String> texts = new ArrayList<>();
            for (JsonElement element : gson.fromJson(body, JsonArray.class)) {
                texts.add(element.getAsJsonObject().get("Text").getAsString());
            }
            String target = required(params, "to");
            JsonArray root = new JsonArray();
            for (Result result : translate(texts, source, target)) {
                JsonObject translation = new JsonObject();
                translation.addProperty("text", result.text);
                translation.addProperty("to", target);
                JsonArray translations = new JsonArray();
                translations.add(translation);
                JsonObject item = new JsonObject();
                if (source == null) {
                    JsonObject detected = new JsonObject();
                    detected.addProperty("language", result.sourceLang);
                    detected.addProperty("score", 1.0);
                    item.add("detectedLanguage", detected);
                }
                item.add("translations", translations);
                root.add(item);
            }
            return root.toString();
        }

        /** Microsoft v3: {"translation": {code: {name, nativeName, dir}}}. */
        private String msLanguages() {
            JsonObject translation = new JsonObject();
            for (String code : languages()) {
                Locale locale = new Locale(code);
                JsonObject item = new JsonObject();
                item.addProperty("name", locale.getDisplayName(Locale.ENGLISH));
                item.addProperty("nativeName", locale.getDisplayName(locale));
                item.addProperty("dir", "ltr");
                translation.add(code, item);
            }
            JsonObject root = new JsonObject();
            root.add("translation", translation);
            return root.toString();
        }

        /** NLP: form from, to, json={"texts":[..]} -> translated_json[to] = '{"texts":[..]}' (a string). */
        private String nlpTranslate(Map<String, List<String>> params) throws Exception {
            String target = required(params, "to");
            String json = required(params, "json");
            List<String> texts = new ArrayList<>();
            for (JsonElement element : gson.fromJson(json, JsonObject.class).getAsJsonArray("texts")) {
                texts.add(element.getAsString());
            }
            JsonArray translatedTexts = new JsonArray();
            for (Result result : translate(texts, first(params, "from"), target)) {
                translatedTexts.add(result.text);
            }
            JsonObject translatedJson = new JsonObject();
            translatedJson.add("texts", translatedTexts);
            JsonObject translatedMap = new JsonObject();
            translatedMap.addProperty(target, translatedJson.toString());
            JsonObject root = new JsonObject();
            root.addProperty("status", 200);
            root.addProperty("from", first(params, "from"));
            root.addProperty("to", target);
            root.addProperty("original_json", json);
            root.add("translated_json", translatedMap);
            return root.toString();
        }

        /** Rimedia: form from, to, text -> result[to] = the translated text. */
        private String rimediaTranslate(Map<String, List<String>> params) throws Exception {
            String target = required(params, "to");
            String text = required(params, "text");
            List<Result> results = translate(Arrays.asList(text), first(params, "from"), target);
            JsonObject result = new JsonObject();
            result.addProperty(target, results.get(0).text);
            JsonObject root = new JsonObject();
            root.addProperty("code", 200);
            root.addProperty("status", "success");
            root.addProperty("from", results.get(0).sourceLang);
            root.addProperty("to", target);
            root.addProperty("text", text);
            root.add("result", result);
            return root.toString();
        }

        /** Installations: body {fid, appId, ..} -> {name, fid, refreshToken, authToken}. */
        private String createInstallation(String path, String body) {
            String fid = gson.fromJson(body, JsonObject.class).get("fid").getAsString();
            JsonObject root = new JsonObject();
            root.addProperty("name", path.substring("/v1/".length()) + "/" + fid);
            root.addProperty("fid", fid);
            root.addProperty("refreshToken", UUID.randomUUID().toString());
            root.add("authToken", authToken());
            return root.toString();
        }

        /** A new installation auth token, valid for a week. */
        private static JsonObject authToken() {
            JsonObject token = new JsonObject();
            token.addProperty("token", UUID.randomUUID().toString());
            token.addProperty("expiresIn", "604800s");
            return token;
        }

        /**
         * Remote Config fetch: the template's parameters {name: {defaultValue: {value}}} as
         * entries {name: value}.
         */
        private String fetchConfig() throws IOException {
            String file = System.getProperty(TEMPLATE_PROPERTY, "stubs/remote-config.json");
            String template = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            JsonObject entries = new JsonObject();
            for (Map.Entry<String, JsonElement> parameter : gson.fromJson(template, JsonObject.class)
                    .getAsJsonObject("parameters").entrySet()) {
                entries.add(parameter.getKey(), parameter.getValue().getAsJsonObject()
                        .getAsJsonObject("defaultValue").get("value"));
            }
            JsonObject root = new JsonObject();
            root.add("entries", entries);
            root.addProperty("state", "UPDATE");
            root.addProperty("templateVersion", "1");
            return root.toString();
        }

        private static String error(int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            JsonObject root = new JsonObject();
            root.add("error", error);
            return root.toString();
        }

        private static String readBody(InputStream stream) throws IOException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }

        private static Map<String, List<String>> parseForm(String form) throws IOException {
            Map<String, List<String>> params = new HashMap<>();
            if (form == null || form.isEmpty()) {
                return params;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!params.containsKey(name)) {
                    params.put(name, new ArrayList<String>());
                }
                params.get(name).add(value);
            }
            return params;
        }

        private static List<String> all(Map<String, List<String>> params, String name) {
            List<String> values = params.get(name);
            if (values == null) {
                throw new IllegalArgumentException("Missing parameter: " + name);
            }
            return values;
        }

        /** The first value, or null when the parameter is missing or empty. */
        private static String first(Map<String, List<String>> params, String name) {
            List<String> values = params.get(name);
            return values == null || values.get(0).isEmpty() ? null : values.get(0);
        }

        private static String required(Map<String, List<String>> params, String name) {
            String value = first(params, name);
            if (value == null) {
                throw new IllegalArgumentException("Missing parameter: " + name);
            }
            return value;
        }
    }
}
