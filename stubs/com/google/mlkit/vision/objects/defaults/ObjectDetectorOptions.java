/*
 * Stand-in for ML Kit's ObjectDetectorOptions (com.google.mlkit:object-detection): ML Kit's
 * detector doesn't run on this JVM. The stand-in detector has one behaviour (see ObjectDetection),
 * so the settings are not kept.
 */
package com.google.mlkit.vision.objects.defaults;

import com.google.mlkit.vision.objects.ObjectDetectorOptionsBase;

public class ObjectDetectorOptions extends ObjectDetectorOptionsBase {

    private ObjectDetectorOptions() {}

    public static class Builder {
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public Builder enableMultipleObjects() {
            return this;
        }

        public Builder enableClassification() {
            return this;
        }

        public ObjectDetectorOptions build() {
            return new ObjectDetectorOptions();
        }
    }
}
