/*
 * Draws one detected object on the camera overlay as a colored outline with a filled panel above
 * it. The panel holds stacked lines: the tracking ID, then each label's name and confidence, then
 * the translated text when present. The constructor builds a text, outline and fill paint for
 * every color pair. draw picks a pair from the tracking ID and measures every line to size the
 * panel, then draws the lines top-down in the same order. The measuring loop and the drawing loop
 * must reserve and consume the same number of lines.
 */
package photo.translate.camera.translator.travel.vision.detectors.objdetector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.mlkit.vision.objects.DetectedObject;

import java.util.Locale;

import photo.translate.camera.translator.travel.translator.TranslatedObject;
import photo.translate.camera.translator.travel.view.GraphicOverlay;

/** Draw the detected object info in preview. */
public class ObjectGraphic extends GraphicOverlay.Graphic {

  private static final float TEXT_SIZE = 54.0f;
  private static final float STROKE_WIDTH = 4.0f;
  private static final int NUM_COLORS = 10;
  /**
   * Index 0 of each pair is the text color and index 1 the box and panel color. draw indexes the
   * paint arrays with a value modulo NUM_COLORS, so NUM_COLORS must not exceed the number of
   * pairs.
   */
  private static final int[][] COLORS = new int[][] {
    // {Text color, background color}
    {Color.BLACK, Color.WHITE},
    {Color.WHITE, Color.MAGENTA},
    {Color.BLACK, Color.LTGRAY},
    {Color.WHITE, Color.RED},
    {Color.WHITE, Color.BLUE},
    {Color.WHITE, Color.DKGRAY},
    {Color.BLACK, Color.CYAN},
    {Color.BLACK, Color.YELLOW},
    {Color.WHITE, Color.BLACK},
    {Color.BLACK, Color.GREEN}
  };

  private final Paint[] boxPaints;
  private final Paint[] textPaints;
  private final Paint[] labelPaints;
  private final DetectedObject object;
  /**
   * A single translation is shown under every label of the object, and it must be non-null when
   * draw runs.
   */
  private TranslatedObject translatedObject;
  public ObjectGraphic(GraphicOverlay overlay, DetectedObject object, TranslatedObject translatedObject) {
    super(overlay);
    this.object = object;
    this.translatedObject = translatedObject;

    int numColors = COLORS.length;
    textPaints = new Paint[numColors];
    boxPaints = new Paint[numColors];
    labelPaints = new Paint[numColors];

    for (int i = 0; i < numColors; i++) {
      textPaints[i] = new Paint();
      textPaints[i].setColor(COLORS[i][0] /* text color */);
      textPaints[i].setTextSize(TEXT_SIZE);

      boxPaints[i] = new Paint();
      boxPaints[i].setColor(COLORS[i][1] /* background color */);
      // The outline uses STROKE while the label panel below uses FILL in the same color, so the
      // panel and box look joined.
      boxPaints[i].setStyle(Style.STROKE);
      boxPaints[i].setStrokeWidth(STROKE_WIDTH);

      labelPaints[i] = new Paint();
      labelPaints[i].setColor(COLORS[i][1] /* background color */);
      labelPaints[i].setStyle(Style.FILL);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // Negative IDs are folded with abs, and a null ID uses pair 0. For example, ID 23 gives 3
    // (white on red) and ID -7 gives 7.
    int color =
        object.getTrackingId() == null
            ? 0
            : Math.abs(object.getTrackingId() % NUM_COLORS);

    // The panel starts as wide as the tracking ID line, which reads "Tracking ID: null" when there
    // is no ID.
    float maxLabelWidth = textPaints[color].measureText("Tracking ID: " + object.getTrackingId());
    float lineHeight = TEXT_SIZE + STROKE_WIDTH;
    // Offsets grow upward from the box top. With one translated label and a lineHeight of 58, the
    // offset goes -58, then -174, then -232.
    float yLabelOffset = -lineHeight;

    // Each label reserves two lines: its text and its confidence
    for (DetectedObject.Label label : object.getLabels()) {
      String labelText = String.format(Locale.US, "%.2f%% confidence (index: %d)",
              label.getConfidence() * 100, label.getIndex());
      maxLabelWidth = Math.max(maxLabelWidth, textPaints[color].measureText(label.getText()));
      maxLabelWidth = Math.max(maxLabelWidth, textPaints[color].measureText(labelText));
      yLabelOffset -= lineHeight * 2;
      // The translation is read once per label, so a non-empty translation adds a line under every
      // label.
      String targetText = translatedObject.getTargetText();
      if (!TextUtils.isEmpty(targetText)) {
        maxLabelWidth = Math.max(maxLabelWidth, textPaints[color].measureText(targetText));
        maxLabelWidth = Math.max(maxLabelWidth, textPaints[color].measureText(labelText));
        // A non-empty translation reserves one more line for this label.
        yLabelOffset -= lineHeight;
      }
    }

    // Draw bounding box
    RectF box = new RectF(object.getBoundingBox());
    // Taking the min and max keeps left below right even when the overlay's x mapping mirrors the
    // image.
    float left = translateX(box.left);
    float right = translateX(box.right);
    box.left = Math.min(left, right);
    box.right = Math.max(left, right);
    box.top = translateY(box.top);
    box.bottom = translateY(box.bottom);
    canvas.drawRect(box, boxPaints[color]);

    // Draw label background
    RectF labelRect = new RectF(
            box.left - STROKE_WIDTH,
            box.top + yLabelOffset,
            box.left + maxLabelWidth + 2 * STROKE_WIDTH,
            box.top
    );
    // The panel spans from yLabelOffset above the box top down to the top edge, padded by one
    // stroke width left and right of the widest line.
    canvas.drawRect(labelRect, labelPaints[color]);

    // Draw tracking ID text
    float yTextOffset = yLabelOffset + TEXT_SIZE;
    // The first baseline sits one text size below the panel top, so the tracking ID fits inside
    // the first reserved line.
    canvas.drawText("Tracking ID: " + object.getTrackingId(),
            box.left,
            box.top + yTextOffset,
            textPaints[color]
    );
    // Each drawn line advances by lineHeight, matching what the measuring loop reserved.
    yTextOffset += lineHeight;

    // Draw labels and confidence
    for (DetectedObject.Label label : object.getLabels()) {
      // This must use the same format as the measuring loop, or the panel width will not fit the
      // text.
      String labelText = String.format(Locale.US, "%.2f%% confidence (index: %d)",
              label.getConfidence() * 100, label.getIndex());

      // Draw label text (e.g., "bowl")
      canvas.drawText(
              label.getText(),
              box.left,
              box.top + yTextOffset,
              textPaints[color]
      );
      yTextOffset += lineHeight;

      // Draw confidence text
      canvas.drawText(
              labelText,
              box.left,
              box.top + yTextOffset,
              textPaints[color]
      );
      yTextOffset += lineHeight;

      // Draw translated text (if available)
      String targetText = translatedObject.getTargetText();
      // This line is drawn only when it was also reserved above, which keeps the stack inside the
      // panel.
      if (!TextUtils.isEmpty(targetText)) {
        canvas.drawText(
                targetText,
                box.left,
                box.top + yTextOffset,
                textPaints[color]
        );
        yTextOffset += lineHeight;
      }
    }
  }
}
