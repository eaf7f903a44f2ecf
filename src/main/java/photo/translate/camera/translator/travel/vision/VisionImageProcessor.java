package photo.translate.camera.translator.travel.vision;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;

import java.nio.ByteBuffer;

import photo.translate.camera.translator.travel.view.GraphicOverlay;

/**
 * Contract for processors that take a bitmap, a raw frame buffer with its metadata, or a CameraX
 * frame, and draw their results on a GraphicOverlay. It also covers FPS display, still-image mode,
 * stopping, and listeners for label, text and object detection results.
 */
public interface VisionImageProcessor {

    void setShouldShowFps(boolean shouldShowFps);

    void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay);

    /**
     * frameMetadata describes the buffer's layout, because raw bytes carry no size or format.
     */
    void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) throws MlKitException;

    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    void stop();

    void setStillImage(boolean value);

    void setLabelDetectorListener(VisionProcessorBase.LabelDetectorListener labelDetectorListener);

    void setTextDetectorListener(VisionProcessorBase.TextDetectorListener textDetectorListener);

    void setObjectDetectorListener(VisionProcessorBase.ObjectDetectorListener objectDetectorListener);

}
