/*
 * Stand-in for ML Kit's Text (com.google.mlkit:text-recognition): ML Kit's recognizer doesn't run
 * on this JVM. The result of the stand-in TextRecognizer, built from tesseract's words: blocks of
 * lines with their boxes, confidences and recognized languages.
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

public class Text {
    private final List<TextBlock> textBlocks;

    Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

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
        private final Rect boundingBox;
        private final float confidence;
        private final String recognizedLanguage;

        Line(String text, Rect boundingBox, float confidence, String recognizedLanguage) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.confidence = confidence;
            this.recognizedLanguage = recognizedLanguage;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public float getConfidence() {
            return confidence;
        }

        /** The line's language from the language identifier, "und" when unsure. */
        public String getRecognizedLanguage() {
            return recognizedLanguage;
        }
    }
}
