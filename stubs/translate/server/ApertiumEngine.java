/*
 * Part of the stand-in translation server (see TranslateServers): the translation engine behind
 * it, Debian's `apertium` with whatever language pairs are installed (here eng-spa / spa-eng).
 * Languages are two-letter codes outside and apertium's three-letter mode names inside.
 */
package translate.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ApertiumEngine {

    /** One translation and its source language. */
    static class Result {
        final String text;
        final String sourceLang;

        Result(String text, String sourceLang) {
            this.text = text;
            this.sourceLang = sourceLang;
        }
    }

    // "en-es" -> "eng-spa"
    private final Map<String, String> modes = new LinkedHashMap<>();

    ApertiumEngine() {
        Map<String, String> iso1 = new HashMap<>();
        for (String code : Locale.getISOLanguages()) {
            iso1.put(new Locale(code).getISO3Language(), code);
        }
        try {
            for (String line : run(new String[]{"apertium", "-l"}, "").split("\n")) {
                String[] pair = line.trim().split("-");
                if (pair.length == 2 && iso1.containsKey(pair[0]) && iso1.containsKey(pair[1])) {
                    modes.put(iso1.get(pair[0]) + "-" + iso1.get(pair[1]), line.trim());
                }
            }
        } catch (Exception e) {
            // no apertium: no languages
            e.printStackTrace();
        }
    }

    /** The languages of the installed pairs. */
    Set<String> getLanguages() {
        Set<String> languages = new LinkedHashSet<>();
        for (String pair : modes.keySet()) {
            languages.addAll(java.util.Arrays.asList(pair.split("-")));
        }
        return languages;
    }

    /**
     * Translates every text into target, in order. A null, empty, "und" or "auto" source is
     * detected per text. Throws IllegalArgumentException for a pair that is not installed.
     */
    List<Result> translate(List<String> texts, String source, String target) throws Exception {
        List<String> sources = new ArrayList<>();
        if (source == null || source.isEmpty() || source.equals("und") || source.equals("auto")) {
            sources = detect(texts);
        } else {
            for (int i = 0; i < texts.size(); i++) {
                sources.add(source);
            }
        }

        String[] translated = new String[texts.size()];
        for (String lang : new LinkedHashSet<>(sources)) {
            List<Integer> indexes = new ArrayList<>();
            List<String> part = new ArrayList<>();
            for (int i = 0; i < texts.size(); i++) {
                if (sources.get(i).equals(lang)) {
                    indexes.add(i);
                    part.add(texts.get(i));
                }
            }
            List<String> out;
            if (lang.equals(target)) {
                out = part;
            } else {
                String mode = modes.get(lang + "-" + target);
                if (mode == null) {
                    throw new IllegalArgumentException("Bad language pair: " + lang + "|" + target);
                }
                out = runLines(mode, true, part);
            }
            for (int j = 0; j < indexes.size(); j++) {
                translated[indexes.get(j)] = out.get(j);
            }
        }

        List<Result> results = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            results.add(new Result(translated[i], sources.get(i)));
        }
        return results;
    }

    /**
     * For each text, the source language whose pair leaves the fewest words unknown (apertium
     * marks them with '*'); ties go to "en", else to the first language.
     */
    private List<String> detect(List<String> texts) throws Exception {
        Map<String, List<String>> marked = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : modes.entrySet()) {
            String lang = entry.getKey().split("-")[0];
            if (!marked.containsKey(lang)) {
                marked.put(lang, runLines(entry.getValue(), false, texts));
            }
        }

        List<String> result = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            String best = "en";
            int bestCount = Integer.MAX_VALUE;
            for (Map.Entry<String, List<String>> entry : marked.entrySet()) {
                int count = entry.getValue().get(i).split("\\*", -1).length - 1;
                if (count < bestCount || (count == bestCount && entry.getKey().equals("en"))) {
                    best = entry.getKey();
                    bestCount = count;
                }
            }
            result.add(best);
        }
        return result;
    }

    /** One apertium run over all texts, one per line (line breaks inside a text become spaces). */
    private List<String> runLines(String mode, boolean hideUnknown, List<String> texts) throws Exception {
        StringBuilder input = new StringBuilder();
        for (String text : texts) {
            input.append(text.replace('\r', ' ').replace('\n', ' ')).append('\n');
        }
        String[] command = hideUnknown ? new String[]{"apertium", "-u", mode} : new String[]{"apertium", mode};
        String[] lines = run(command, input.toString()).split("\n", -1);
        if (lines.length < texts.size()) {
            throw new IllegalStateException("apertium returned " + lines.length + " lines for " + texts.size());
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            out.add(lines[i].trim());
        }
        return out;
    }

    private static String run(String[] command, String input) throws Exception {
        File inputFile = File.createTempFile("apertium", ".txt");
        try {
            Files.write(inputFile.toPath(), input.getBytes(StandardCharsets.UTF_8));
            Process process = new ProcessBuilder(command)
                    .redirectInput(inputFile)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream stream = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) > 0) {
                    output.write(buffer, 0, n);
                }
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException("apertium failed: " + String.join(" ", command));
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputFile.delete();
        }
    }
}
