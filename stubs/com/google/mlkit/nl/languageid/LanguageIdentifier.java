/*
 * Stand-in for ML Kit's LanguageIdentifier (com.google.mlkit:language-id): the served artifact's
 * engine is Android-native and doesn't run on this JVM; LanguageIdentification.getClient makes the
 * one implementation.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface LanguageIdentifier {
    Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text);

    void close();
}
