/*
 * Stand-in for ML Kit's IdentifiedLanguage (com.google.mlkit:language-id): the served artifact's
 * engine is Android-native and doesn't run on this JVM. One candidate language of a text.
 */
package com.google.mlkit.nl.languageid;

public class IdentifiedLanguage {
    private final String languageTag;
    private final float confidence;

    public IdentifiedLanguage(String languageTag, float confidence) {
        this.languageTag = languageTag;
        this.confidence = confidence;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public float getConfidence() {
        return confidence;
    }
}
