/*
 * Stand-in for ML Kit's Text (com.google.mlkit:text-recognition): ML Kit's recognizer doesn't run
 * on this JVM. The result of the stand-in TextRecognizer, built from tesseract's words: blocks,
 * lines and elements with their boxes, confidences and recognized languages.
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = textBlocks;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final String text;
        private final Rect boundingBox;
        private final String recognizedLanguage;
        private final List<Line> lines;

        TextBlock(String text, Rect boundingBox, String recognizedLanguage, List<Line> lines) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.recognizedLanguage = recognizedLanguage;
            this.lines = lines;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public String getRecognizedLanguage() {
            return recognizedLanguage;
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
        private final List<Element> elements;

        Line(String text, Rect boundingBox, float confidence, String recognizedLanguage, List<Element> elements) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.confidence = confidence;
            this.recognizedLanguage = recognizedLanguage;
            this.elements = elements;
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

        public String getRecognizedLanguage() {
            return recognizedLanguage;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;
        private final Rect boundingBox;
        private final float confidence;
        private final String recognizedLanguage;

        Element(String text, Rect boundingBox, float confidence, String recognizedLanguage) {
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

        public String getRecognizedLanguage() {
            return recognizedLanguage;
        }
    }
}
