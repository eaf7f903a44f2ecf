/*
 * Stand-in for ML Kit's DetectedObject (com.google.mlkit:object-detection): ML Kit's detector
 * doesn't run on this JVM. One object of the stand-in detector (see ObjectDetection).
 */
package com.google.mlkit.vision.objects;

import android.graphics.Rect;

import java.util.List;

public class DetectedObject {
    private final Rect boundingBox;
    private final Integer trackingId;
    private final List<Label> labels;

    public DetectedObject(Rect boundingBox, Integer trackingId, List<Label> labels) {
        this.boundingBox = boundingBox;
        this.trackingId = trackingId;
        this.labels = labels;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public Integer getTrackingId() {
        return trackingId;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public static class Label {
        private final String text;
        private final float confidence;
        private final int index;

        public Label(String text, float confidence, int index) {
            this.text = text;
            this.confidence = confidence;
            this.index = index;
        }

        public String getText() {
            return text;
        }

        public float getConfidence() {
            return confidence;
        }

        public int getIndex() {
            return index;
        }
    }
}
