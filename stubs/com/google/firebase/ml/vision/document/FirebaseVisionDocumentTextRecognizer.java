/*
 * Stand-in for Firebase ML Vision's cloud FirebaseVisionDocumentTextRecognizer (firebase-ml-vision,
 * not served; the cloud recognizer needs Google's servers). Writes the bitmap to a temp PNG for
 * Debian's tesseract (English) and builds blocks and paragraphs from tesseract's block and
 * paragraph numbers, a paragraph's lines joined by "\n", with boxes, confidences and languages from
 * the language identifier (none when unsure).
 */
package com.google.firebase.ml.vision.document;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.RecognizedLanguage;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Engines;

public class FirebaseVisionDocumentTextRecognizer implements Closeable {

    public FirebaseVisionDocumentTextRecognizer() {
    }

    public Task<FirebaseVisionDocumentText> processImage(final FirebaseVisionImage image) {
        return Tasks.call(Engines.EXECUTOR, new Callable<FirebaseVisionDocumentText>() {
            @Override
            public FirebaseVisionDocumentText call() throws Exception {
                Bitmap bitmap = image.getBitmap();
                if (bitmap == null) throw new IllegalArgumentException("The stand-in recognizer reads bitmaps only");
                List<Engines.Word> words = Engines.ocr(bitmap, Collections.<String>emptyList());

                List<FirebaseVisionDocumentText.Block> blocks = new ArrayList<>();
                for (List<Engines.Word> blockWords : Engines.split(words, Engines.BLOCK)) {
                    List<FirebaseVisionDocumentText.Paragraph> paragraphs = new ArrayList<>();
                    for (List<Engines.Word> parWords : Engines.split(blockWords, Engines.PARAGRAPH)) {
                        String text = Engines.text(parWords);
                        paragraphs.add(new FirebaseVisionDocumentText.Paragraph(text, Engines.confidence(parWords),
                                recognizedLanguages(text), Engines.box(parWords)));
                    }
                    String text = Engines.text(blockWords);
                    blocks.add(new FirebaseVisionDocumentText.Block(text, Engines.confidence(blockWords),
                            recognizedLanguages(text), Engines.box(blockWords), paragraphs));
                }
                return new FirebaseVisionDocumentText(Engines.text(words), blocks);
            }
        });
    }

    /** The text's language, or none when the identifier is unsure. */
    private static List<RecognizedLanguage> recognizedLanguages(String text) throws IOException {
        List<RecognizedLanguage> languages = new ArrayList<>();
        String language = Engines.language(text);
        if (!language.equals("und")) languages.add(new RecognizedLanguage(language));
        return languages;
    }

    @Override
    public void close() throws IOException {
    }
}
