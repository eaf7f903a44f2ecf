/*
 * Runs ML Kit object detection on each image and hands the detected objects to a listener when one
 * is set. detectInImage returns ML Kit's asynchronous Task, whose outcome arrives in onSuccess or
 * onFailure. stop must close the detector client after the base processor stops.
 */
package photo.translate.camera.translator.travel.vision.detectors.objdetector;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.objects.DetectedObject;
import com.google.mlkit.vision.objects.ObjectDetection;
import com.google.mlkit.vision.objects.ObjectDetector;
import com.google.mlkit.vision.objects.ObjectDetectorOptionsBase;

import java.util.List;

import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;

/** A processor to run object detector. */
public class ObjectDetectorProcessor extends VisionProcessorBase<List<DetectedObject>> {
  private static final String TAG = "ObjectDetectorProcessor";

  private final ObjectDetector detector;
  private final CTranslator cTranslator;

  public ObjectDetectorProcessor(Context context, ObjectDetectorOptionsBase options) {
    super(context);
    // The client is built once from the given options and reused for every image until stop closes
    // it.
    detector = ObjectDetection.getClient(options);
    cTranslator = CTranslator.getInstance();

  }

  @Override
  public void stop() {
    super.stop();
    // Closing releases the detector's resources, so no image may be processed after stop.
    detector.close();
  }

  @Override
  protected Task<List<DetectedObject>> detectInImage(InputImage image) {
    return detector.process(image);
  }

  @Override

  protected void onSuccess(List<DetectedObject> results, GraphicOverlay graphicOverlay) {
    // With a listener registered, the full result list goes to it and the method returns early.
    if(objectDetectorListener !=null) {
      objectDetectorListener.OnObjectDetected(results);
      return;
    }

    for (DetectedObject object : results) {
    }
  }

  @Override
  protected void onFailure(Exception e) {
    // Failures are only logged; the caller receives nothing.
    Log.e(TAG, "Object detection failed!", e);
  }
}
