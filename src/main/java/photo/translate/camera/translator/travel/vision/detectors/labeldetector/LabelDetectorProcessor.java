/*
 * Runs an ML Kit image labeler, built from custom-model options, on whole frames and passes the
 * label list to labelDetectorListener when one is set; failures are only logged. The labeler is
 * created once in the constructor, and stop() closes it.
 */
package photo.translate.camera.translator.travel.vision.detectors.labeldetector;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions;

import java.util.List;

import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;

/** A processor to run the image labeler on a whole image. */
public class LabelDetectorProcessor extends VisionProcessorBase<List<ImageLabel>> {
  private static final String TAG = "LabelDetectorProcessor";

  private final ImageLabeler labeler;

  public LabelDetectorProcessor(Context context, CustomImageLabelerOptions options) {
    super(context);
    labeler = ImageLabeling.getClient(options);
  }

  @Override
  public void stop() {
    super.stop();
    // super.stop() runs first, so results that arrive after the close are not delivered. A closed
    // labeler cannot process frames, so labeling again needs a new processor.
    labeler.close();
  }

  @Override
  protected Task<List<ImageLabel>> detectInImage(InputImage image) {
    return labeler.process(image);
  }

  @Override
  protected void onSuccess(List<ImageLabel> labels, GraphicOverlay graphicOverlay) {
    // With no listener set, the labels are discarded.
    if (labelDetectorListener != null) {
      labelDetectorListener.OnLabelDetected(labels);
    }
  }

  @Override
  protected void onFailure(Exception e) {
    Log.e(TAG, "Label detection failed!", e);
  }
}
