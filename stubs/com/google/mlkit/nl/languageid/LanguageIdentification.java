/*
 * Stand-in for ML Kit's LanguageIdentification (com.google.mlkit:language-id): the served
 * artifact's engine is Android-native and doesn't run on this JVM. Its identifier hands the text on
 * to the served optimaize language detector (Engines.languages) and, like ML Kit, lists the
 * languages of confidence 0.01 or more, or "und" alone when there is none.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Engines;

public class LanguageIdentification {

    private LanguageIdentification() {}

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier() {
            @Override
            public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(final String text) {
                return Tasks.call(Engines.EXECUTOR, new Callable<List<IdentifiedLanguage>>() {
                    @Override
                    public List<IdentifiedLanguage> call() throws Exception {
                        List<IdentifiedLanguage> languages = new ArrayList<>();
                        for (DetectedLanguage detected : Engines.languages(text)) {
                            if (detected.getProbability() >= 0.01) {
                                languages.add(new IdentifiedLanguage(detected.getLocale().getLanguage()));
                            }
                        }
                        if (languages.isEmpty()) languages.add(new IdentifiedLanguage("und"));
                        return languages;
                    }
                });
            }

            @Override
            public void close() {
            }
        };
    }
}
