/*
 * Not outside code: the process helper shared by the ML Kit and Firebase ML Vision stand-ins,
 * whose own engines can't run on this JVM. It hands a bitmap to Debian's tesseract (text
 * recognition), text to Debian's apertium (translation) and text to the served optimaize language
 * detector (language id).
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Engines {
    /** The stand-ins' detectors, translators and identifiers work off the main thread, as ML Kit's do. */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private static final String APERTIUM_MODES = "/usr/share/apertium/modes";

    public static final int BLOCK = 1, PARAGRAPH = 2, LINE = 3;

    private static List<String> tesseractLangs;
    private static LanguageDetector languageDetector;

    private Engines() {}

    /** One word of tesseract's TSV: its block, paragraph and line numbers, box, confidence (0..1) and text. */
    public static class Word {
        final int[] key;
        public final Rect box;
        public final float confidence;
        public final String text;

        Word(int[] key, Rect box, float confidence, String text) {
            this.key = key;
            this.box = box;
            this.confidence = confidence;
            this.text = text;
        }
    }

    //--------------------------------------------------------------------------------
    //  tesseract
    //--------------------------------------------------------------------------------

    /**
     * Recognizes the bitmap's words in reading order. langs are tesseract language names; those
     * installed are used, else "eng".
     */
    public static List<Word> ocr(Bitmap bitmap, List<String> langs) throws IOException, InterruptedException {
        List<String> use = new ArrayList<>();
        for (String lang : langs) {
            if (installedTesseractLangs().contains(lang) && !use.contains(lang)) use.add(lang);
        }
        if (use.isEmpty()) use.add("eng");

        File png = File.createTempFile("ocr", ".png");
        try {
            OutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            String tsv = run(null, "tesseract", png.getPath(), "stdout", "-l", String.join("+", use), "tsv");
            List<Word> words = new ArrayList<>();
            // level page block par line word left top width height conf text; level 5 rows are words
            for (String row : tsv.split("\n")) {
                String[] f = row.split("\t", -1);
                if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty()) continue;
                int left = Integer.parseInt(f[6]);
                int top = Integer.parseInt(f[7]);
                Rect box = new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]));
                int[] key = {Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])};
                words.add(new Word(key, box, Math.max(0f, Float.parseFloat(f[10])) / 100f, f[11].trim()));
            }
            return words;
        } finally {
            png.delete();
        }
    }

    private static synchronized List<String> installedTesseractLangs() throws IOException, InterruptedException {
        if (tesseractLangs == null) {
            // the first line is a heading, then one language a line
            List<String> lines = new ArrayList<>(Arrays.asList(run(null, "tesseract", "--list-langs").split("\n")));
            lines.remove(0);
            tesseractLangs = lines;
        }
        return tesseractLangs;
    }

    /** Splits words (in reading order) into runs of one block, paragraph or line (depth BLOCK, PARAGRAPH or LINE). */
    public static List<List<Word>> split(List<Word> words, int depth) {
        List<List<Word>> runs = new ArrayList<>();
        List<Word> run = null;
        for (Word word : words) {
            if (run == null || !Arrays.equals(Arrays.copyOf(run.get(0).key, depth), Arrays.copyOf(word.key, depth))) {
                run = new ArrayList<>();
                runs.add(run);
            }
            run.add(word);
        }
        return runs;
    }

    /** The words' texts, each line's words joined by spaces and lines by "\n". */
    public static String text(List<Word> words) {
        StringBuilder text = new StringBuilder();
        for (List<Word> line : split(words, LINE)) {
            if (text.length() > 0) text.append('\n');
            for (int i = 0; i < line.size(); i++) {
                if (i > 0) text.append(' ');
                text.append(line.get(i).text);
            }
        }
        return text.toString();
    }

    public static Rect box(List<Word> words) {
        Rect box = new Rect(words.get(0).box);
        for (Word word : words) box.union(word.box);
        return box;
    }

    public static float confidence(List<Word> words) {
        float sum = 0;
        for (Word word : words) sum += word.confidence;
        return sum / words.size();
    }

    //--------------------------------------------------------------------------------
    //  apertium
    //--------------------------------------------------------------------------------

    /** Whether an installed apertium pair has the language (a two-letter code) on either side. */
    public static boolean servesLanguage(String lang) {
        String[] modes = new File(APERTIUM_MODES).list();
        if (modes == null) return false;
        for (String mode : modes) {
            // e.g. "eng-spa.mode", "spa-eng_US.mode"
            for (String side : mode.replace(".mode", "").split("-")) {
                if (side.split("_")[0].equals(iso3(lang))) return true;
            }
        }
        return false;
    }

    /** Translates through the installed pair, or through English where two pairs meet there. */
    public static String translate(String from, String to, String text) throws IOException, InterruptedException {
        if (from.equals(to)) return text;
        String mode = iso3(from) + "-" + iso3(to);
        if (new File(APERTIUM_MODES, mode + ".mode").exists()) return run(text, "apertium", "-u", mode).trim();
        if (!from.equals("en") && !to.equals("en")
                && new File(APERTIUM_MODES, iso3(from) + "-eng.mode").exists()
                && new File(APERTIUM_MODES, "eng-" + iso3(to) + ".mode").exists()) {
            return translate("en", to, translate(from, "en", text));
        }
        throw new IOException("No installed apertium pair translates " + from + " to " + to);
    }

    private static String iso3(String lang) {
        try {
            return new Locale(lang).getISO3Language();
        } catch (Exception e) {
            return lang;
        }
    }

    /** ISO 639-2 codes of the languages, as tesseract names its Latin-script languages. */
    public static List<String> iso3(List<String> langs) {
        List<String> out = new ArrayList<>();
        for (String lang : langs) out.add(iso3(lang));
        return out;
    }

    //--------------------------------------------------------------------------------
    //  language id
    //--------------------------------------------------------------------------------

    /** The text's likely languages, most likely first. */
    public static synchronized List<DetectedLanguage> languages(String text) throws IOException {
        if (languageDetector == null) {
            languageDetector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .build();
        }
        return languageDetector.getProbabilities(CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
    }

    /** The text's language (a two-letter code) when one is at least even odds, else "und". */
    public static String language(String text) throws IOException {
        List<DetectedLanguage> found = languages(text);
        if (found.isEmpty() || found.get(0).getProbability() < 0.5) return "und";
        return found.get(0).getLocale().getLanguage();
    }

    //--------------------------------------------------------------------------------

    private static String run(String input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        OutputStream stdin = process.getOutputStream();
        if (input != null) stdin.write(input.getBytes(StandardCharsets.UTF_8));
        stdin.close();

        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) stdout.write(buffer, 0, n);

        int exit = process.waitFor();
        if (exit != 0) throw new IOException(String.join(" ", command) + " exited with " + exit);
        return new String(stdout.toByteArray(), StandardCharsets.UTF_8);
    }
}
