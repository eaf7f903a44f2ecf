/*
 * Stand-in for ML Kit's ObjectDetector (com.google.mlkit:object-detection): ML Kit's detector
 * doesn't run on this JVM; ObjectDetection.getClient makes the one implementation.
 */
package com.google.mlkit.vision.objects;

import com.google.mlkit.vision.interfaces.Detector;

import java.util.List;

public interface ObjectDetector extends Detector<List<DetectedObject>> {
}
