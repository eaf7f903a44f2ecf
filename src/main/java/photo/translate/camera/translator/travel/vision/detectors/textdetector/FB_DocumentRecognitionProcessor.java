/*
 * Runs Firebase's cloud document text recognizer over still images or camera frames and turns its
 * answer into an FB_Text of paragraph-level elements for the text detector listener. The
 * constructor builds the recognizer once with language hints from FB_TextUtils. detectInImage
 * wraps each input as a FirebaseVisionImage and starts recognition. onSuccess walks the returned
 * blocks and paragraphs, evens out overlapping boxes and passes the result on. stop closes the
 * shared recognizer after the base class's own stop.
 */
package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentText;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer;
import com.google.firebase.ml.vision.text.RecognizedLanguage;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;

public class FB_DocumentRecognitionProcessor extends VisionProcessorBase<FirebaseVisionDocumentText> {

    private static final String TAG = "FB_DocumentRecProcessor";

    private static float MIN_CONFIDENCE = 0.45f;

    /**
     * One recognizer per processor: it is created in the constructor, used by every detectInImage
     * call and closed in stop.
     */
    private final FirebaseVisionDocumentTextRecognizer textRecognizer;

    public FB_DocumentRecognitionProcessor(Context context) {
        super(context);


        // The language hints for the cloud recognizer come from FB_TextUtils, so changing that
        // list changes what every new processor asks for.
        List<String> languages = FB_TextUtils.getSupportedLanguages();

        // the recognizer gets the options with the language hints
        FirebaseVisionCloudDocumentRecognizerOptions options =
                new FirebaseVisionCloudDocumentRecognizerOptions.Builder()
                        .setLanguageHints(languages)
                        .build();
        textRecognizer = FirebaseVision.getInstance().getCloudDocumentTextRecognizer(options);
    }

    @Override
    public void stop() {
        super.stop();
        // Closing can throw; the exception is printed and swallowed, so stop still returns
        // normally after the base class has stopped.
        try {
            textRecognizer.close();
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    protected Task<FirebaseVisionDocumentText> detectInImage(InputImage image) {

        // Still images go in as a bitmap and live frames as the camera media image with their
        // rotation (ROTATION_0 to ROTATION_270 are 0 to 3, a quarter turn each).
        FirebaseVisionImage img = null;
        if (isStillImage) {
            img = FirebaseVisionImage.fromBitmap(image.getBitmapInternal());
        } else {
            img = FirebaseVisionImage.fromMediaImage(image.getMediaImage(), image.getRotationDegrees() / 90);
        }
        // The returned Task completes asynchronously with the document text; nothing here waits on
        // it.
        return textRecognizer.processImage(img);
    }

    @Override
    protected void onSuccess(FirebaseVisionDocumentText cloudTextObj, GraphicOverlay graphicOverlay) {

        Log.d(TAG, "On-device Text detection successful");

        // With no listener attached, the result is dropped without building an FB_Text.
        if (textDetectorListener != null) {
            FB_Text textDetectorResult = new FB_Text();

            cloudTextObj.getText();

            for (FirebaseVisionDocumentText.Block block : cloudTextObj.getBlocks()) {
                String blockText = block.getText();
                Float blockConfidence = block.getConfidence();
                List<RecognizedLanguage> blockLanguages = block.getRecognizedLanguages();
                Rect blockFrame = block.getBoundingBox();

                Log.d(TAG, "blockText=" + blockText);

                // Each paragraph, not each block, becomes one Element tagged BY_PARAGRAPH, so a
                // block of three paragraphs yields three separately positioned entries.
                for (FirebaseVisionDocumentText.Paragraph paragraph : block.getParagraphs()) {

                    String paragraphText = paragraph.getText();
                    Float paragraphConfidence = paragraph.getConfidence();
                    List<RecognizedLanguage> paragraphLanguages = paragraph.getRecognizedLanguages();
                    Rect paragraphFrame = paragraph.getBoundingBox();

                    FB_Text.Element element = new FB_Text.Element(paragraphText, paragraphConfidence, paragraphLanguages, paragraphFrame, "BY_PARAGRAPH");
                    // Only the first recognized language is kept as the element's code; a
                    // paragraph with none keeps the default.
                    if (paragraphLanguages.size() > 0) {
                        element.setRecognizedLanguageCode(paragraphLanguages.get(0).getLanguageCode());
                    }

                    textDetectorResult.addElement(element);

                    Log.d(TAG, "origParagraphText=" + paragraphText);
                }
            }
            // Sorting and overlap splitting run once, after all blocks are collected, so
            // paragraphs from different blocks are evened out against each other too.
            textDetectorResult.removeIntersections();

            textDetectorListener.OnTextDetected(textDetectorResult);
        }
    }

    @Override
    protected void onFailure(Exception e) {
        // Failures are only logged; the listener is not called and gets no result for this image.
        Log.w(TAG, "Text detection failed." + e);
    }
}
