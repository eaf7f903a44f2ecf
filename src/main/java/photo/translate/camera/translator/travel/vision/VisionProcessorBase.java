/*
 * Turns each frame, whether a bitmap, an NV21 byte buffer or a CameraX ImageProxy, into an ML Kit
 * InputImage and hands it to the subclass's detectInImage. The returned Task gets success and
 * failure listeners that run on the main thread, so each subclass's onSuccess and onFailure run
 * there too, as do the listener callbacks they make. stop() sets a flag that both listeners check
 * when a result arrives, not when the request is made. The listener fields are filled by the
 * setters and read only by subclasses, which must handle a null listener themselves.
 */
package photo.translate.camera.translator.travel.vision;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.objects.DetectedObject;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Executor;

import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.FB_Text;

/**
 * Base of the detector processors: wraps each frame as an ML Kit InputImage, runs the subclass's
 * detector on it and hands the result to onSuccess/onFailure on the main thread. The subclasses
 * pass their results on to the listeners set here.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    public interface LabelDetectorListener {
        void OnLabelDetected(List<ImageLabel> result);
    }

    public interface TextDetectorListener {
        void OnTextDetected(FB_Text result);
    }

    public interface ObjectDetectorListener {
        void OnObjectDetected(List<DetectedObject> result);
    }

    protected boolean isStillImage = false;
    protected LabelDetectorListener labelDetectorListener;
    protected TextDetectorListener textDetectorListener;
    protected ObjectDetectorListener objectDetectorListener;

    /**
     * Taken from the context at construction; posting the result callbacks here lets subclasses
     * update views and call UI listeners directly.
     */
    private final Executor mainExecutor;
    // results that arrive after stop() are dropped
    private boolean isShutdown = false;

    protected VisionProcessorBase(Context context) {
        mainExecutor = ContextCompat.getMainExecutor(context);
    }

    /**
     * Nothing draws an FPS overlay here.
     */
    @Override
    public void setShouldShowFps(boolean shouldShowFps) {
    }

    @Override
    public void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        // Rotation 0 means the bitmap is taken as already upright.
        requestDetectInImage(InputImage.fromBitmap(bitmap, 0), graphicOverlay);
    }

    @Override
    public void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        // The buffer must hold NV21 data matching the width and height in frameMetadata; the
        // rotation, in degrees, tells ML Kit how to turn the frame upright.
        requestDetectInImage(InputImage.fromByteBuffer(data, frameMetadata.getWidth(), frameMetadata.getHeight(),
                frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_NV21), graphicOverlay);
    }

    @Override
    @ExperimentalGetImage
    public void processImageProxy(final ImageProxy image, GraphicOverlay graphicOverlay) {
        // The close listener is added after requestDetectInImage's own listeners and runs on
        // success and on failure alike. CameraX delivers no further analysis frames until each
        // ImageProxy is closed, and closing before completion would free the media image while the
        // detector may still read it.
        requestDetectInImage(InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees()), graphicOverlay)
                .addOnCompleteListener(new OnCompleteListener<T>() {
                    @Override
                    public void onComplete(Task<T> task) {
                        image.close();
                    }
                });
    }

    /**
     * Returns the detector's task, with listeners attached, so callers such as processImageProxy
     * can add their own.
     */
    private Task<T> requestDetectInImage(InputImage image, final GraphicOverlay graphicOverlay) {
        return detectInImage(image)
                .addOnSuccessListener(mainExecutor, new OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T results) {
                        // Checked when the result is delivered, so a detection started before
                        // stop() and finished after it is not reported.
                        if (!isShutdown) {
                            VisionProcessorBase.this.onSuccess(results, graphicOverlay);
                        }
                    }
                })
                .addOnFailureListener(mainExecutor, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (!isShutdown) {
                            VisionProcessorBase.this.onFailure(e);
                        }
                    }
                });
    }

    @Override
    public void stop() {
        // This only blocks later deliveries; subclasses override stop to release their detectors
        // and call this first.
        isShutdown = true;
    }

    @Override
    public void setStillImage(boolean value) {
        isStillImage = value;
    }

    @Override
    public void setLabelDetectorListener(LabelDetectorListener labelDetectorListener) {
        this.labelDetectorListener = labelDetectorListener;
    }

    @Override
    public void setTextDetectorListener(TextDetectorListener textDetectorListener) {
        this.textDetectorListener = textDetectorListener;
    }

    @Override
    public void setObjectDetectorListener(ObjectDetectorListener objectDetectorListener) {
        this.objectDetectorListener = objectDetectorListener;
    }

    /**
     * Subclasses start detection here and return its Task; this base class attaches the result
     * listeners.
     */
    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onSuccess(T results, GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);
}
