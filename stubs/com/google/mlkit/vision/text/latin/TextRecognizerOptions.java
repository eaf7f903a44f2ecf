/*
 * Stand-in for ML Kit's Latin TextRecognizerOptions (com.google.mlkit:text-recognition): ML Kit's
 * recognizer doesn't run on this JVM. Picks the Latin script for the stand-in recognizer (see
 * TextRecognition).
 */
package com.google.mlkit.vision.text.latin;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class TextRecognizerOptions implements TextRecognizerOptionsInterface {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {}
}
