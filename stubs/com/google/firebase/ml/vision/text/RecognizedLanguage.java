/*
 * Stand-in for Firebase ML Vision's RecognizedLanguage (firebase-ml-vision, not served): a language
 * the stand-in cloud recognizers found in a line or paragraph.
 */
package com.google.firebase.ml.vision.text;

public class RecognizedLanguage {
    private final String languageCode;

    public RecognizedLanguage(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
