/*
 * Stand-in for Firebase ML Vision's FirebaseVision (com.google.firebase:firebase-ml-vision, not
 * served; its cloud recognizers need Google's servers). Makes the stand-in cloud recognizers, which
 * hand the image to Debian's tesseract instead.
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer;
import com.google.firebase.ml.vision.text.FirebaseVisionCloudTextRecognizerOptions;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {
    private static final FirebaseVision instance = new FirebaseVision();

    private FirebaseVision() {}

    public static FirebaseVision getInstance() {
        return instance;
    }

    public FirebaseVisionTextRecognizer getCloudTextRecognizer(FirebaseVisionCloudTextRecognizerOptions options) {
        return new FirebaseVisionTextRecognizer(options.getLanguageHints());
    }

    public FirebaseVisionDocumentTextRecognizer getCloudDocumentTextRecognizer() {
        return new FirebaseVisionDocumentTextRecognizer();
    }

    public FirebaseVisionDocumentTextRecognizer getCloudDocumentTextRecognizer(FirebaseVisionCloudDocumentRecognizerOptions options) {
        return new FirebaseVisionDocumentTextRecognizer();
    }
}
