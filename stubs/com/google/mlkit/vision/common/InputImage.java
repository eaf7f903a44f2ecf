/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common): ML Kit's vision engines don't
 * run on this JVM. Holds the bitmap or camera image that the stand-in detectors read; they read
 * bitmaps only.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

public class InputImage {
    private final Bitmap bitmap;
    private final Image mediaImage;

    private InputImage(Bitmap bitmap, Image mediaImage) {
        this.bitmap = bitmap;
        this.mediaImage = mediaImage;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, null);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(null, image);
    }

    /** Null unless made from a bitmap, as in ML Kit. */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : mediaImage.getWidth();
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : mediaImage.getHeight();
    }
}
