/*
 * Stand-in for ML Kit's ObjectDetectorOptionsBase (com.google.mlkit:object-detection-common): ML
 * Kit's detector doesn't run on this JVM. The common type of the detector options.
 */
package com.google.mlkit.vision.objects;

public abstract class ObjectDetectorOptionsBase {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;
}
