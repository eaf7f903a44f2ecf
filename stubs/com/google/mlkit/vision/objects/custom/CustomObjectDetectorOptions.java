/*
 * Stand-in for ML Kit's CustomObjectDetectorOptions (com.google.mlkit:object-detection-custom, not
 * served). The stand-in detector runs no model and has one behaviour (see ObjectDetection), so the
 * settings are not kept.
 */
package com.google.mlkit.vision.objects.custom;

import com.google.mlkit.common.model.LocalModel;
import com.google.mlkit.vision.objects.ObjectDetectorOptionsBase;

public class CustomObjectDetectorOptions extends ObjectDetectorOptionsBase {

    private CustomObjectDetectorOptions() {}

    public static class Builder {
        public Builder(LocalModel localModel) {
        }

        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public Builder enableMultipleObjects() {
            return this;
        }

        public Builder enableClassification() {
            return this;
        }

        public Builder setMaxPerObjectLabelCount(int maxPerObjectLabelCount) {
            return this;
        }

        public CustomObjectDetectorOptions build() {
            return new CustomObjectDetectorOptions();
        }
    }
}
