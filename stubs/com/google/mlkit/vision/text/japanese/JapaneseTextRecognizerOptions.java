/*
 * Stand-in for ML Kit's JapaneseTextRecognizerOptions (com.google.mlkit:text-recognition-japanese):
 * ML Kit's recognizer doesn't run on this JVM. Picks the Japanese script for the stand-in recognizer
 * (see TextRecognition).
 */
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class JapaneseTextRecognizerOptions implements TextRecognizerOptionsInterface {

    private JapaneseTextRecognizerOptions() {}

    public static class Builder {
        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
