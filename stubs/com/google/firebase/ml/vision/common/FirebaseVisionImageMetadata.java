/*
 * Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (firebase-ml-vision, not served):
 * the rotation constant the code passes.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    public static final int ROTATION_0 = 0;

    private FirebaseVisionImageMetadata() {}
}
