/*
 * Runs Firebase's cloud text recognizer with the dense model and language hints over still images
 * or camera frames, and turns the result into an FB_Text of line-level elements for the text
 * detector listener. detectInImage wraps each input as a FirebaseVisionImage and starts
 * recognition. onSuccess walks the lines of every block and builds one BY_LINE element per line
 * with its first recognized language. It then trims overlaps between neighbouring lines and hands
 * the result on, and stop closes the recognizer after the base class's own stop.
 */
package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionCloudTextRecognizerOptions;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;

public class FB_TextRecognitionProcessor extends VisionProcessorBase<FirebaseVisionText> {

    private static final String TAG = "FB_TextRecProcessor";

    /**
     * Built once in the constructor, used by every detectInImage call and closed in stop.
     */
    private final FirebaseVisionTextRecognizer textRecognizer;

    public FB_TextRecognitionProcessor(Context context) {
        super(context);

        List<String> languages = FB_TextUtils.getSupportedLanguages();

        // The dense model is the Firebase option meant for dense text such as documents, rather
        // than sparse text in scenes.
        FirebaseVisionCloudTextRecognizerOptions options =
                new FirebaseVisionCloudTextRecognizerOptions.Builder()
                        .setLanguageHints(languages)
                        .setModelType(FirebaseVisionCloudTextRecognizerOptions.DENSE_MODEL)
                        .build();
        textRecognizer = FirebaseVision.getInstance().getCloudTextRecognizer(options);
    }

    @Override
    public void stop() {
        super.stop();
        try {
            // An exception from close is printed and swallowed, so stop always completes.
            textRecognizer.close();
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    protected Task<FirebaseVisionText> detectInImage(InputImage image) {

        FirebaseVisionImage img = null;
        // Still images go in as a bitmap and live frames as the media image with their rotation
        // (ROTATION_0 to ROTATION_270 are 0 to 3, a quarter turn each).
        if (isStillImage) {
            img = FirebaseVisionImage.fromBitmap(image.getBitmapInternal());
        } else {
            img = FirebaseVisionImage.fromMediaImage(image.getMediaImage(), image.getRotationDegrees() / 90);
        }

        // The addOn listener calls return the same Task, and the attached listeners have empty
        // bodies, so the result passes unchanged to whoever awaits the returned Task.
        return textRecognizer.processImage(img)
                .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                    @Override
                    public void onSuccess(FirebaseVisionText firebaseVisionText) {
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
    }

    @Override
    protected void onSuccess(FirebaseVisionText detects, GraphicOverlay graphicOverlay) {

        Log.d(TAG, "On-device Text detection successful");

        // Without a listener nothing is built.
        if (textDetectorListener != null) {
            FB_Text textDetectorResult = new FB_Text();

            for (FirebaseVisionText.TextBlock textBlock : detects.getTextBlocks()) {

                for (FirebaseVisionText.Line line: textBlock.getLines()) {

                        // Any exception while building one line's element is printed and only that
                        // line is skipped; the other lines are still collected.
                        try {
                            FB_Text.Element element = new FB_Text.Element(line.getText(), line.getConfidence(), line.getRecognizedLanguages(), line.getBoundingBox(), "BY_LINE");
                            if (line.getRecognizedLanguages().size() > 0) {
                                element.setRecognizedLanguageCode(line.getRecognizedLanguages().get(0).getLanguageCode());
                            }

                            textDetectorResult.addElement(element);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }

            // Lines from all blocks are sorted together by top edge before overlaps between
            // neighbours are split.
            textDetectorResult.removeIntersections();

            textDetectorListener.OnTextDetected(textDetectorResult);
        }
    }

    @Override
    protected void onFailure(Exception e) {
        // Failures are only logged; the listener gets no result for this image.
        Log.w(TAG, "Text detection failed." + e);
    }
}
