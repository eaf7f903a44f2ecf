/*
 * Draws recognized text and its translation onto a GraphicOverlay canvas. draw itself paints
 * nothing, so output appears only when a caller invokes one of the drawLine overloads with a
 * canvas. The element and history overloads map image coordinates into view coordinates with
 * translateX and translateY and hand the box to _draw. _draw fits a wrapped translation into the
 * box, turns it for boxes FB_Text.isRectFlipped judges vertical, and scales history images about
 * the image centre. The show flags pick whether text, a randomly coloured border with coordinates,
 * or a filled background is drawn, and all calls share the same paints.
 */
package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.mlkit.vision.text.Text;

import java.util.Random;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.events.DetectorEvents;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.translator.TranslatedObject;
import photo.translate.camera.translator.travel.view.GraphicOverlay;

public class FB_TextGraphic extends GraphicOverlay.Graphic {

    private static final String TAG = "TextGraphic";

    private static final int TEXT_COLOR = Color.WHITE;
    private static final int MARKER_COLOR = Color.WHITE;
    /**
     * Starting size for textPaint only; _draw resets it from each box's height, and the label
     * drawLine then measures with whatever size was set last.
     */
    private static final float TEXT_SIZE = 54.0f;
    private static final float STROKE_WIDTH = 4.0f;
    /**
     * Each show flag is read on every _draw call; with text off, the layout is still measured but
     * not drawn.
     */
    private boolean isShowText = true;
    private boolean isShowBorder = false;
    private boolean isShowBackground = false;

    private final Paint rectPaint;
    private final Paint textPaint;

    private final Paint labelPaint;
    private Text textObject = null;


    public FB_TextGraphic(GraphicOverlay overlay, FB_Text block) {
        super(overlay);

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        // Fill colour for box backgrounds; the border path in _draw replaces it with a random
        // colour that stays for later fills.
        rectPaint.setColor(overlay.getContext().getResources().getColor(R.color.trPaintColor));

        textPaint = new Paint();
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TEXT_SIZE);
        labelPaint = new Paint();
        labelPaint.setColor(MARKER_COLOR);
        labelPaint.setStyle(Paint.Style.FILL);

        postInvalidate();
    }

    public boolean isShowText() {
        return isShowText;
    }

    public void setShowText(boolean showText) {
        isShowText = showText;
    }

    public boolean isShowBorder() {
        return isShowBorder;
    }

    public void setShowBorder(boolean showBorder) {
        isShowBorder = showBorder;
    }

    public boolean isShowBackground() {
        return isShowBackground;
    }

    public void setShowBackground(boolean showBackground) {
        isShowBackground = showBackground;
    }

    public void setTextObject(Text textObject) {
        this.textObject = textObject;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * Draws a FirebaseVisionText line: fills the mapped box, paints a 124 px label strip just
     * above it, writes the source text with its baseline 66 px above the top, and writes the
     * translation, if any, 4 px above the top.
     */
    protected void drawLine(Canvas canvas, FirebaseVisionText.Line line, TranslatedObject translatedObject) {

        RectF boundingBoxLine = new RectF(line.getBoundingBox());
        float newLineLeft = translateX(boundingBoxLine.left);
        float newLineRight = translateX(boundingBoxLine.right);
        // Taking min and max keeps left at or below right, whatever horizontal direction
        // translateX maps to.
        boundingBoxLine.left = Math.min(newLineLeft, newLineRight);
        boundingBoxLine.right = Math.max(newLineLeft, newLineRight);
        boundingBoxLine.top = translateY(boundingBoxLine.top);
        boundingBoxLine.bottom = translateY(boundingBoxLine.bottom);

        canvas.drawRect(boundingBoxLine, rectPaint);

        // The strip's width follows the measured source text plus stroke padding, not the box
        // width.
        float lw = textPaint.measureText(line.getText());
        canvas.drawRect(boundingBoxLine.left - STROKE_WIDTH, boundingBoxLine.top - 124.0f, boundingBoxLine.left + lw + 2.0f * STROKE_WIDTH, boundingBoxLine.top, labelPaint);

        canvas.drawText(line.getText() , boundingBoxLine.left, (boundingBoxLine.top - STROKE_WIDTH - 62.0f), textPaint);

        String lbl = translatedObject.getTargetText();
        if (!TextUtils.isEmpty(lbl)) {
            canvas.drawText(lbl, boundingBoxLine.left, (boundingBoxLine.top - STROKE_WIDTH), textPaint);
        }
    }

    /**
     * Shared paints are changed here, so the method is synchronized on this graphic to keep
     * parallel calls from mixing their sizes and colours.
     */
    protected synchronized void _draw(Canvas canvas,
                                      RectF rectangle,
                                      String sourceText,
                                      String targetText,
                                      String txtLineMode,
                                      float scaleX,
                                      float scaleY) {

        float w = rectangle.right - rectangle.left;
        float h = rectangle.bottom - rectangle.top;
        // The line count of the source text, not the translation, sets both the flip exception and
        // the per-line font height.
        int lines = sourceText.split("\r\n|\r|\n").length;

        float padding = 4.0f;

        boolean isFlipped = FB_Text.isRectFlipped(rectangle, lines);

        // A scale of zero, as the element overload passes, means no scaling; either factor at 0.01
        // or more turns scaling on.
        boolean needScale = (scaleX >= 0.01f || scaleY >= 0.01f);
        
        // An empty translation draws nothing at all, not even the border or the background.
        if (!TextUtils.isEmpty(targetText)) {
            if (needScale) {
                canvas.save();
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.postScale(scaleX, scaleY,
                        overlay.getImageWidth() / 2f, overlay.getImageHeight() / 2f);
                // setMatrix replaces the canvas's whole matrix with a scale about the image centre
                // instead of combining it with the current one.
                canvas.setMatrix(scaleMatrix);
            }

            float textHeight = h + padding * 2.0f;
            // For vertical text the box's width becomes the text height and the canvas turns a
            // quarter turn counter-clockwise. Swapping w and h makes the layout run along the
            // box's long side.
            if (isFlipped) {
                canvas.save();
                textHeight = w + padding * 2.0f;
                canvas.rotate(-90.0f, rectangle.left + textHeight / 2.0f, rectangle.bottom - textHeight / 2.0f);
                float swap = h;
                h = w;
                w = swap;
            }
            textPaint.setTextSize(textHeight - padding * 2.0f);
            // Per-line font size: a box 60 high with two source lines gives a textHeight of 68,
            // and 68 / 2 - 8 = 26.
            float textLineHeight = textHeight / lines - padding * 2.0f;

            TextPaint layoutPaint = new TextPaint();
            layoutPaint.setTextSize(textLineHeight);
            layoutPaint.setColor(Color.WHITE);
            // Wraps the translation at the box width, truncated to whole pixels.
            StaticLayout stLayout = new StaticLayout(targetText, layoutPaint, (int)w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            // shrink the font until the text fits the rectangle height
            float fontSize = textLineHeight;
            float layoutHeight = stLayout.getHeight();
            // Shrinks the font one pixel per pass until the wrapped layout is no taller than the
            // box; the h > 0 guard stops the loop for a box with no height.
            while (layoutHeight > h && h > 0.0f) {
                fontSize--;
                layoutPaint.setTextSize(fontSize);
                stLayout = new StaticLayout(targetText, layoutPaint, (int)w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                layoutHeight = stLayout.getHeight();
            }

            if (isShowBorder) {
                Random rand = new Random();
                // A new random colour is picked on every call, so borders change colour between
                // redraws.
                int randomColor = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
                rectPaint.setColor(randomColor);

                canvas.drawRect(rectangle, rectPaint);

                String lineLabel = rectangle.left + "==" + rectangle.right + "==" + rectangle.top + "==" + rectangle.bottom;
                labelPaint.setTextSize(40.0f);
                canvas.drawText(lineLabel, rectangle.left, rectangle.top + 20, labelPaint);
            }

            if (isShowBackground){
                canvas.drawRect(rectangle, rectPaint);
            }

            // This third save is paired with the first restore below; the later restores then undo
            // the rotation and the scaling in reverse order.
            canvas.save();
            if (isFlipped) {
                // Uses the swapped w and h to offset the layout origin on the rotated canvas.
                canvas.translate(rectangle.left + padding, (rectangle.top + w + padding) - h);
            } else {
                canvas.translate(rectangle.left + padding, rectangle.top + padding);
            }
            if (isShowText) {
                stLayout.draw(canvas);
            }
            if (canvas.getSaveCount() > 0) {
                canvas.restore();
            }

            if (isFlipped && canvas.getSaveCount() > 0) {
                canvas.restore();
            }

            if (needScale && canvas.getSaveCount() > 0) {
                canvas.restore();
            }
        }
    }


    /**
     * Draws a live detection result, so translatedText and the element text must be non-null
     * because both are trimmed. Passing zero scale leaves the canvas matrix untouched.
     */
    public void drawLine(Canvas canvas, FB_Text.Element currentElement, String translatedText, String txtLineMode) {

        RectF boundingBoxLine = new RectF(currentElement.getBoundingBox());
        float newElementLeft = translateX(boundingBoxLine.left);
        float newElementRight = translateX(boundingBoxLine.right);
        boundingBoxLine.left = Math.min(newElementLeft, newElementRight);
        boundingBoxLine.right = Math.max(newElementLeft, newElementRight);
        boundingBoxLine.top = translateY(boundingBoxLine.top);
        boundingBoxLine.bottom = translateY(boundingBoxLine.bottom);

        String sourceText = currentElement.getText().trim();
        String targetText = translatedText.trim();

        _draw(canvas, boundingBoxLine, sourceText, targetText, txtLineMode, 0.0f, 0.0f);
    }

    /**
     * Draws a saved history row with its stored box and translation, scaled by the factors from
     * the history image info; both stored texts must be non-null because they are trimmed.
     */
    public void drawLine(Canvas canvas, HistoryDetails history, String txtLineMode, DetectorEvents.HistoryImageInfo historyImageInfo) {

        RectF boundingBoxLine = new RectF();
        float newElementLeft = translateX(history.getRectLeft());
        float newElementRight = translateX(history.getRectRight());
        boundingBoxLine.left = Math.min(newElementLeft, newElementRight);
        boundingBoxLine.right = Math.max(newElementLeft, newElementRight);
        boundingBoxLine.top = translateY(history.getRectTop());
        boundingBoxLine.bottom = translateY(history.getRectBottom());

        String sourceText = history.getSourceText().trim();
        String targetText = history.getTargetText().trim();

        _draw(canvas, boundingBoxLine, sourceText, targetText, txtLineMode, historyImageInfo.getScaleX(), historyImageInfo.getScaleY());
    }
}
