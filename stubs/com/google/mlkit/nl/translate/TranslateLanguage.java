/*
 * Stand-in for ML Kit's TranslateLanguage (com.google.mlkit:translate, not served): the languages
 * ML Kit translates, as the code lists and converts them. Which of them can really be translated
 * here depends on the installed apertium pairs (see RemoteModelManager).
 */
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TranslateLanguage {
    private static final List<String> ALL_LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            "af", "sq", "ar", "be", "bn", "bg", "ca", "zh", "hr", "cs", "da", "nl", "en", "eo", "et",
            "fi", "fr", "gl", "ka", "de", "el", "gu", "ht", "he", "hi", "hu", "is", "id", "ga", "it",
            "ja", "kn", "ko", "lv", "lt", "mk", "ms", "mt", "mr", "no", "fa", "pl", "pt", "ro", "ru",
            "sk", "sl", "es", "sw", "sv", "tl", "ta", "te", "th", "tr", "uk", "ur", "vi", "cy"));

    private TranslateLanguage() {}

    public static List<String> getAllLanguages() {
        return ALL_LANGUAGES;
    }

    /** The supported language of a BCP-47 tag (its primary language subtag), or null. */
    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null) return null;
        String language = languageTag.split("[-_]")[0].toLowerCase(Locale.ROOT);
        return ALL_LANGUAGES.contains(language) ? language : null;
    }
}
