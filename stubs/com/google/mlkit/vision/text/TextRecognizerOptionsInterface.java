/*
 * Stand-in for ML Kit's TextRecognizerOptionsInterface (com.google.mlkit:text-recognition): ML
 * Kit's recognizer doesn't run on this JVM. The common type of the script options.
 */
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
