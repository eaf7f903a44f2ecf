/*
 * Stand-in for Firebase ML Vision's FirebaseVisionImage (firebase-ml-vision, not served): holds the
 * image for the stand-in cloud recognizers, which read bitmaps only (getBitmap is null for a camera
 * image).
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        return new FirebaseVisionImage(null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
