/*
 * Stand-in for Firebase ML Vision's FirebaseVisionText (firebase-ml-vision, not served): the
 * stand-in cloud text recognizer's result, blocks and lines from tesseract's words.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

public class FirebaseVisionText {
    private final List<TextBlock> textBlocks;

    FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /**
     * Firebase's TextBlock also gives its own text, box, confidence and languages; this one holds
     * only its lines.
     */
    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final Float confidence;
        private final List<RecognizedLanguage> recognizedLanguages;
        private final Rect boundingBox;

        Line(String text, Float confidence, List<RecognizedLanguage> recognizedLanguages, Rect boundingBox) {
            this.text = text;
            this.confidence = confidence;
            this.recognizedLanguages = recognizedLanguages;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Float getConfidence() {
            return confidence;
        }

        public List<RecognizedLanguage> getRecognizedLanguages() {
            return recognizedLanguages;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
