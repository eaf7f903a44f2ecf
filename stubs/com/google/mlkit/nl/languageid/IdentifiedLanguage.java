/*
 * Stand-in for ML Kit's IdentifiedLanguage (com.google.mlkit:language-id): the served artifact's
 * engine is Android-native and doesn't run on this JVM. One candidate language of a text.
 */
package com.google.mlkit.nl.languageid;

public class IdentifiedLanguage {
    private final String languageTag;

    public IdentifiedLanguage(String languageTag) {
        this.languageTag = languageTag;
    }

    public String getLanguageTag() {
        return languageTag;
    }
}
