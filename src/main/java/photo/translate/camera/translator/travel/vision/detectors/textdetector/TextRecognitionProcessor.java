/*
 * Runs ML Kit on-device text recognition with the recognizer that scriptId selects. Each result is
 * flattened: every line of every block becomes one FB_Text element carrying its text, confidence,
 * bounding box and recognized language. Overlapping elements are then removed, and the result goes
 * to textDetectorListener. Failures are only logged as warnings, and stop() closes the recognizer.
 */
package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;

/**
 * On-device text recognition for the script chosen in ScriptPopupMenu (1 Latin, 2 Chinese,
 * 3 Devanagari, 4 Japanese, 5 Korean; each also reads Latin). Each line becomes an element tagged
 * "BY_LINE".
 */
public class TextRecognitionProcessor extends VisionProcessorBase<Text> {

    private static final String TAG = "TextRecProcessor";

    private final TextRecognizer textRecognizer;

    public TextRecognitionProcessor(Context context, int scriptId) {
        super(context);
        textRecognizer = TextRecognition.getClient(getOptions(scriptId));
    }

    /**
     * Any id other than 2 to 5, including 1, 0 or a negative value, falls back to the default
     * Latin options. For example, scriptId 4 gives the Japanese recognizer.
     */
    private static TextRecognizerOptionsInterface getOptions(int scriptId) {
        switch (scriptId) {
            case 2:
                return new ChineseTextRecognizerOptions.Builder().build();
            case 3:
                return new DevanagariTextRecognizerOptions.Builder().build();
            case 4:
                return new JapaneseTextRecognizerOptions.Builder().build();
            case 5:
                return new KoreanTextRecognizerOptions.Builder().build();
            default:
                return TextRecognizerOptions.DEFAULT_OPTIONS;
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Called after super.stop(), so late results are ignored before the recognizer is
        // released.
        textRecognizer.close();
    }

    @Override
    protected Task<Text> detectInImage(InputImage image) {
        return textRecognizer.process(image);
    }

    @Override
    protected void onSuccess(Text text, GraphicOverlay graphicOverlay) {
        // Without a listener, the conversion is skipped entirely.
        if (textDetectorListener == null) {
            return;
        }

        FB_Text textDetectorResult = new FB_Text();
        for (Text.TextBlock textBlock : text.getTextBlocks()) {
            for (Text.Line line : textBlock.getLines()) {
                // Word-level elements are not built; the line's own confidence and bounding box go
                // straight into the element.
                FB_Text.Element elementX = new FB_Text.Element(line.getText(), line.getConfidence(), null, line.getBoundingBox(), "BY_LINE");
                elementX.setRecognizedLanguageCode(line.getRecognizedLanguage());
                textDetectorResult.addElement(elementX);
            }
        }

        // Runs only after every line has been added, so overlaps between lines of different blocks
        // are also handled.
        textDetectorResult.removeIntersections();

        // also for an empty result, which the listener reports as "text not found"
        textDetectorListener.OnTextDetected(textDetectorResult);
    }

    @Override
    protected void onFailure(Exception e) {
        // The exception is concatenated into the message, so only its toString is logged, not its
        // stack trace.
        Log.w(TAG, "Text detection failed." + e);
    }
}
