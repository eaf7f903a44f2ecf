/*
 * Stand-in for Firebase ML Vision's FirebaseVisionCloudDocumentRecognizerOptions (firebase-ml-vision,
 * not served). The stand-in document recognizer reads English whatever the hints, so nothing is
 * kept.
 */
package com.google.firebase.ml.vision.document;

import java.util.List;

public class FirebaseVisionCloudDocumentRecognizerOptions {

    private FirebaseVisionCloudDocumentRecognizerOptions() {}

    public static class Builder {
        public Builder setLanguageHints(List<String> languageHints) {
            return this;
        }

        public FirebaseVisionCloudDocumentRecognizerOptions build() {
            return new FirebaseVisionCloudDocumentRecognizerOptions();
        }
    }
}
