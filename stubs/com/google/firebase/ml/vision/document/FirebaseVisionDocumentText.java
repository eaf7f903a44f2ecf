/*
 * Stand-in for Firebase ML Vision's FirebaseVisionDocumentText (firebase-ml-vision, not served): the
 * stand-in cloud document recognizer's result, blocks and paragraphs from tesseract's words.
 */
package com.google.firebase.ml.vision.document;

import android.graphics.Rect;

import com.google.firebase.ml.vision.text.RecognizedLanguage;

import java.util.List;

public class FirebaseVisionDocumentText {
    private final String text;
    private final List<Block> blocks;

    FirebaseVisionDocumentText(String text, List<Block> blocks) {
        this.text = text;
        this.blocks = blocks;
    }

    public String getText() {
        return text;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * Unlike Firebase's Block, this one has no recognized break.
     */
    public static class Block {
        private final String text;
        private final Float confidence;
        private final List<RecognizedLanguage> recognizedLanguages;
        private final Rect boundingBox;
        private final List<Paragraph> paragraphs;

        Block(String text, Float confidence, List<RecognizedLanguage> recognizedLanguages, Rect boundingBox, List<Paragraph> paragraphs) {
            this.text = text;
            this.confidence = confidence;
            this.recognizedLanguages = recognizedLanguages;
            this.boundingBox = boundingBox;
            this.paragraphs = paragraphs;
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

        public List<Paragraph> getParagraphs() {
            return paragraphs;
        }
    }

    /**
     * Unlike Firebase's Paragraph, this one holds no words or recognized break, so a paragraph is
     * the finest unit these results give.
     */
    public static class Paragraph {
        private final String text;
        private final Float confidence;
        private final List<RecognizedLanguage> recognizedLanguages;
        private final Rect boundingBox;

        Paragraph(String text, Float confidence, List<RecognizedLanguage> recognizedLanguages, Rect boundingBox) {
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
