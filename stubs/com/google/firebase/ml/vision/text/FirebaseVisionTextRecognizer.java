/*
 * Stand-in for Firebase ML Vision's cloud FirebaseVisionTextRecognizer (firebase-ml-vision, not
 * served; the cloud recognizer needs Google's servers). Writes the bitmap to a temp PNG for Debian's
 * tesseract, in the hinted languages where installed (else English), and builds blocks and lines
 * from its words with boxes, confidences and each line's language from the language identifier
 * (none when unsure).
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Engines;

public class FirebaseVisionTextRecognizer implements Closeable {
    private final List<String> languageHints;

    public FirebaseVisionTextRecognizer(List<String> languageHints) {
        this.languageHints = languageHints;
    }

    public Task<FirebaseVisionText> processImage(final FirebaseVisionImage image) {
        return Tasks.call(Engines.EXECUTOR, new Callable<FirebaseVisionText>() {
            @Override
            public FirebaseVisionText call() throws Exception {
                Bitmap bitmap = image.getBitmap();
                if (bitmap == null) throw new IllegalArgumentException("The stand-in recognizer reads bitmaps only");
                List<Engines.Word> words = Engines.ocr(bitmap, Engines.iso3(languageHints));

                List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
                for (List<Engines.Word> blockWords : Engines.split(words, Engines.BLOCK)) {
                    List<FirebaseVisionText.Line> lines = new ArrayList<>();
                    for (List<Engines.Word> lineWords : Engines.split(blockWords, Engines.LINE)) {
                        String text = Engines.text(lineWords);
                        lines.add(new FirebaseVisionText.Line(text, Engines.confidence(lineWords),
                                recognizedLanguages(text), Engines.box(lineWords)));
                    }
                    blocks.add(new FirebaseVisionText.TextBlock(lines));
                }
                return new FirebaseVisionText(blocks);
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
