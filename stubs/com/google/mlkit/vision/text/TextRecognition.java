/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition and its script
 * artifacts): the served recognizer is a front over an Android-native engine that doesn't run on
 * this JVM. The recognizer made here writes the bitmap to a temp PNG for Debian's tesseract, in the
 * script's tesseract language where installed (else English), and builds Text from its words:
 * tesseract's blocks and lines, with boxes, confidences and each line's language from the language
 * identifier ("und" when unsure).
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Engines;

public class TextRecognition {

    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        // each script's recognizer reads Latin text too
        String script = "eng";
        if (options instanceof ChineseTextRecognizerOptions) script = "chi_sim";
        if (options instanceof DevanagariTextRecognizerOptions) script = "hin";
        if (options instanceof JapaneseTextRecognizerOptions) script = "jpn";
        if (options instanceof KoreanTextRecognizerOptions) script = "kor";
        final List<String> langs = Arrays.asList(script, "eng");

        return new TextRecognizer() {
            @Override
            public Task<Text> process(final InputImage image) {
                return Tasks.call(Engines.EXECUTOR, new Callable<Text>() {
                    @Override
                    public Text call() throws Exception {
                        Bitmap bitmap = image.getBitmapInternal();
                        if (bitmap == null) {
                            throw new MlKitException("The stand-in recognizer reads bitmaps only", MlKitException.INVALID_ARGUMENT);
                        }
                        List<Engines.Word> words = Engines.ocr(bitmap, langs);

                        List<Text.TextBlock> blocks = new ArrayList<>();
                        for (List<Engines.Word> blockWords : Engines.split(words, Engines.BLOCK)) {
                            List<Text.Line> lines = new ArrayList<>();
                            for (List<Engines.Word> lineWords : Engines.split(blockWords, Engines.LINE)) {
                                String text = Engines.text(lineWords);
                                lines.add(new Text.Line(text, Engines.box(lineWords), Engines.confidence(lineWords), Engines.language(text)));
                            }
                            blocks.add(new Text.TextBlock(lines));
                        }
                        return new Text(blocks);
                    }
                });
            }

            @Override
            public void close() {
            }
        };
    }
}
