/*
 * Stand-in for ML Kit's DevanagariTextRecognizerOptions (com.google.mlkit:text-recognition-devanagari):
 * ML Kit's recognizer doesn't run on this JVM. Picks the Devanagari script for the stand-in recognizer
 * (see TextRecognition).
 */
package com.google.mlkit.vision.text.devanagari;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class DevanagariTextRecognizerOptions implements TextRecognizerOptionsInterface {

    private DevanagariTextRecognizerOptions() {}

    public static class Builder {
        public DevanagariTextRecognizerOptions build() {
            return new DevanagariTextRecognizerOptions();
        }
    }
}
