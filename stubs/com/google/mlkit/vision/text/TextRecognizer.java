/*
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition): ML Kit's recognizer
 * doesn't run on this JVM; TextRecognition.getClient makes the one implementation.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.interfaces.Detector;

public interface TextRecognizer extends Detector<Text> {
}
