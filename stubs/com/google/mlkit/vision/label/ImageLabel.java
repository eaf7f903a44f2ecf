/*
 * Stand-in for ML Kit's ImageLabel (com.google.mlkit:image-labeling-custom, not served): one label
 * of the stand-in labeler (see ImageLabeling).
 */
package com.google.mlkit.vision.label;

public class ImageLabel {
    private final String text;
    private final float confidence;

    public ImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}
