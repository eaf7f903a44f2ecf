/*
 * Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (firebase-ml-vision, not served):
 * its first rotation constant; the code passes a frame's quarter turns, 0 to 3, which these
 * constants number.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    public static final int ROTATION_0 = 0;

    private FirebaseVisionImageMetadata() {}
}
