/*
 * Stand-in for ML Kit's KoreanTextRecognizerOptions (com.google.mlkit:text-recognition-korean):
 * ML Kit's recognizer doesn't run on this JVM. Picks the Korean script for the stand-in recognizer
 * (see TextRecognition).
 */
package com.google.mlkit.vision.text.korean;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class KoreanTextRecognizerOptions implements TextRecognizerOptionsInterface {

    private KoreanTextRecognizerOptions() {}

    public static class Builder {
        public KoreanTextRecognizerOptions build() {
            return new KoreanTextRecognizerOptions();
        }
    }
}
