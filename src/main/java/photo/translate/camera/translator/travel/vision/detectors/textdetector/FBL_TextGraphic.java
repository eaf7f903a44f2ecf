/*
 * Draws recognized text lines on the overlay, each painted over a blurred crop of the original
 * frame and showing its cached translation when there is one. draw walks every block and line of
 * the Text set through setTextObject. For each line it builds a cache key from the source
 * language, the target language and the lowercased text, and falls back to the original line text
 * on a cache miss. drawLine_ex maps the line box to view coordinates, then _draw_ex sizes the
 * text, optionally rotates it, and paints it onto the blurred patch. doTranslateElement fills the
 * shared cache when a translation completes.
 */
package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;

import com.google.mlkit.vision.text.Text;

import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CTranslatorCache;
import photo.translate.camera.translator.travel.translator.TranslatedObject;
import photo.translate.camera.translator.travel.view.GraphicOverlay;

/** Graphic instance for rendering translated text lines over a blurred background within an
 * associated graphic overlay view. */
@SuppressWarnings("ALL")
public class FBL_TextGraphic extends GraphicOverlay.Graphic {

  private static final float TEXT_SIZE = 54.0f;
  private static final float STROKE_WIDTH = 4.0f;
  private static final int TEXT_COLOR = Color.WHITE;
  private static final int MARKER_COLOR = Color.WHITE;
  private static final String TAG = "L_TextGraphic";


  /**
   * Text is drawn only onto the blurred patch, so this flag has an effect only when a patch is
   * obtained.
   */
  private boolean isShowText = true;
  private boolean isShowBorder = false;
  private boolean isShowBackground = false;

  /**
   * While this is null, draw paints nothing.
   */
  private Text textObject = null;

  private int currentLO = 1;

  private final Paint rectPaint;

  private final Paint textPaint;
  private final Paint labelPaint;


  public FBL_TextGraphic(GraphicOverlay overlay, FB_Text tObject) {
    super(overlay);

    rectPaint = new Paint();
    rectPaint.setStyle(Paint.Style.FILL);
    rectPaint.setColor(overlay.getContext().getResources().getColor(R.color.trPaintColor));


    textPaint = new Paint();
    textPaint.setColor(TEXT_COLOR);
    textPaint.setTextSize(TEXT_SIZE);


    labelPaint = new Paint();
    labelPaint.setColor(MARKER_COLOR);
    labelPaint.setStyle(Paint.Style.FILL);


    // Requests a redraw of the overlay so the graphic appears once added.
    postInvalidate();
  }

  public boolean isShowText() {
    return isShowText;
  }

  public void setShowText(boolean show) {
    isShowText = show;

  }

  public boolean isShowBorder() {
    return isShowBorder;
  }

  public void setShowBorder(boolean show) {
    isShowBorder = show;
  }

  public boolean isShowBackground() {
    return isShowBackground;
  }

  public void setShowBackground(boolean show) {
    isShowBackground = show;
  }

  public void setTextObject(Text textObject){
    this.textObject = textObject;
  }

  public void setCurrentLO(int currentLO) {
    this.currentLO = currentLO;
  }

  protected void _draw_ex(Canvas canvas, CTranslatorCache.CacheElement track,  Bitmap origBitmap, RectF rect, String originalText
          , String translatedText, String txtLineMode, float xScale, float yScale){
    float rLnW  = rect.right - rect.left;
    float rLnH = rect.bottom - rect.top;
    // The line count comes from splitting on any newline style; "a\r\nb" counts as 2.
    boolean rFlipped = FB_Text.isRectFlipped(rect, originalText.split("\r\n|\r|\n").length);

    // A scale matrix is applied only when either factor reaches 0.01. drawLine_ex passes zeros, so
    // it disables that path.
    boolean scaleByScreenBounds = (xScale >= 0.01f || yScale >= 0.01f) ;
    if(!TextUtils.isEmpty(translatedText)){

      if(scaleByScreenBounds) {
        canvas.save();
        Matrix mt = new Matrix();
        // Scaling is about the image center, so content shrinks or grows toward the middle.
        mt.postScale(xScale, yScale, overlay.getImageWidth() / 2.0f, overlay.getImageHeight() /2.0f);
        canvas.setMatrix(mt);
      }

      // The paint size is always currentTextSize minus 8, so text starts as tall as the line box;
      // a 40 px high box starts at size 40.
      float currentTextSize = rLnH + 8.0f ;
      if(rFlipped) {
        canvas.save();
        currentTextSize = rLnW + 8.0f;

        // Vertical text: rotate the canvas and swap width and height
        canvas.rotate(-90.0f, (rect.left + currentTextSize/2.0f) , (rect.bottom - currentTextSize/2.0f));
        float lnh = rLnH;
        rLnH = rLnW;
        rLnW = lnh;
      }

      textPaint.setTextSize(currentTextSize - 8.0f);
      float tWidth = textPaint.measureText(translatedText);

      Rect bounds = new Rect();
      textPaint.getTextBounds(translatedText, 0, translatedText.length(), bounds);
      int tHeight = bounds.height();

      // Shrink the text until it fits the line width
      while(tWidth > rLnW && currentTextSize > 0) {
        // Each step shrinks the text by 0.2. Stopping at zero keeps very narrow boxes from looping
        // without end.
        currentTextSize -= 0.2f;
        textPaint.setTextSize(currentTextSize - 8.0f);
        tWidth = textPaint.measureText(translatedText);
        textPaint.getTextBounds(translatedText, 0, translatedText.length(), bounds);
        tHeight = bounds.height();
      }

      // The color is reset on every draw because the paint is shared across all lines.
      textPaint.setColor(TEXT_COLOR);
      if(isShowBackground){
        // The patch is cut from the original bitmap at the view-space rect. When the clamped area
        // is empty, nothing is drawn for this line.
        Bitmap bckg = getBluredBckg(origBitmap, rect);
        if(bckg != null) {
          Canvas cacheBmCanvas = new Canvas(bckg);
          if(isShowText) {
            float yPos = 0.0f;
            if (tHeight < rLnH) {
              // This centers the text vertically. With a box height of 40 and a text height of 20,
              // yPos is 10, so the baseline sits 14 px above the patch bottom.
              yPos = rLnH / 2.0f - tHeight / 2.0f;
            }
            cacheBmCanvas.drawText(translatedText, 4.0f, bckg.getHeight() - 4.0f - yPos, textPaint);
          }

          // The patch is drawn at the rect's top-left under any active rotation or scale.
          canvas.drawBitmap(bckg, rect.left, rect.top, null);
          bckg.recycle();
        }
      }

      // Restores happen in reverse order of the saves: rotation first, then scale.
      if(rFlipped && canvas.getSaveCount() > 0) {
        canvas.restore();
      }

      if(scaleByScreenBounds && canvas.getSaveCount() > 0) {
        canvas.restore();
      }

    }
  }

  public void drawLine_ex(Canvas canvas, FB_Text.Element line, String translatedText, String txtLineMode, CTranslatorCache.CacheElement track, Bitmap origBitmap) {

    // The box arrives in image coordinates and is mapped into the overlay's view coordinates.
    RectF rect = new RectF(line.getBoundingBox());

    float left = translateX(rect.left);
    float right = translateX(rect.right);
    rect.left = Math.min(left, right);
    rect.right = Math.max(left, right);
    rect.top = translateY(rect.top);
    rect.bottom = translateY(rect.bottom);


    String originalText = line.getText().trim();
    // translatedText must not be null here.
    translatedText = translatedText.trim();

    // Zero factors keep _draw_ex from installing a scale matrix.
    float xScale = 0.0f;
    float yScale = 0.0f;

    _draw_ex(canvas, track, origBitmap,
            rect, originalText, translatedText, txtLineMode, xScale, yScale);

  }

  @Override
  public void draw(Canvas canvas) {
    if(textObject != null) {
      // This is forced on every draw because text is painted only onto the blurred patch.
      this.setShowBackground(true);

      CTranslator cTranslator = CTranslator.getInstance();
      CTranslatorCache cTranslatorCache = CTranslatorCache.getInstance();

      String fLang = cTranslator.getSourceLang().getCode();
      String tLang = cTranslator.getTargetLang().getCode();

      String txtLineMode = "BY_LINE";

      // The original frame must be non-null, because every line's patch is cropped from it.
      Bitmap origBitmap = overlay.getBitmapOriginal();

      List<Text.TextBlock> blocks = textObject.getTextBlocks();
      for (Text.TextBlock block : blocks) {
        for (Text.Line line : block.getLines()) {

          // Each line is wrapped in an FB_Text.Element so drawLine_ex can read its text and
          // bounding box.
          FB_Text.Element lineElement = new FB_Text.Element(line.getText(), 100.0f,
                  null, line.getBoundingBox(), "BY_LINE");
          lineElement.setRecognizedLanguageCode(line.getRecognizedLanguage());

          // An undetermined source language falls back to the recognized one
          String from = fLang;
          // When the source is "und", the line's recognized language is used as long as ML Kit
          // reported one.
          if (TextUtils.equals(from, "und") && !TextUtils.isEmpty(lineElement.getRecognizedLanguageCode())) {
            from = lineElement.getRecognizedLanguageCode();
          }
          // The key is lowercase; source "en", target "fr" and text "Hello" give "en_fr_hello".
          String cacheKey = String.format("%s_%s_%s".toLowerCase(),
                  from, tLang, lineElement.getText().toLowerCase());

          // A hit exists only after doTranslateElement has stored a result under the same key.
          CTranslatorCache.CacheElement trElement = cTranslatorCache.get(cacheKey);

          String translatedText = "";

          if (trElement != null && !TextUtils.isEmpty(trElement.getTranslatedText())) {
            translatedText = trElement.getTranslatedText();
          }

          // On a miss, the original text is drawn on the patch so the line stays readable.
          if (!TextUtils.isEmpty(translatedText)) {
            drawLine_ex(canvas, lineElement, translatedText, txtLineMode, trElement, origBitmap);
          } else {
            drawLine_ex(canvas, lineElement, lineElement.getText(), txtLineMode, trElement,  origBitmap);
          }
        }
      }
    }
  }

  /**
   * Downscaling to 1/50 and scaling back gives a cheap blur. A 200x100 bitmap passes through 4x2,
   * and anything under 50 px on a side returns null.
   */
  protected Bitmap blurBitmap(Bitmap toBlur) {
    int originalWidth = toBlur.getWidth();
    int originalHeight = toBlur.getHeight();

    int widthI = originalWidth / 50;
    int heightI = originalHeight / 50;

    if(originalWidth <= 0 || originalHeight  <= 0 || widthI <= 0 || heightI <= 0) {
      return null;
    }

    // Downscale and upscale again to get a cheap blur
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(toBlur, widthI, heightI, true);
    return Bitmap.createScaledBitmap(scaledBitmap, originalWidth, originalHeight, true);
  }

  /**
   * The input is blurred with radius 21, the result is copied back into it, and the same bitmap is
   * returned. Any exception yields null.
   */
  protected Bitmap blurBitmapRS(Bitmap in) {

    try{
      RenderScript rs = RenderScript.create(getApplicationContext());
      Allocation input = Allocation.createFromBitmap(rs, in);
      ScriptIntrinsicBlur script  = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
      script.setRadius(21.0f);
      script.setInput(input);
      Allocation output = Allocation.createTyped(rs, input.getType());
      script.forEach(output);
      output.copyTo(in);
      // The context is destroyed only after the result has been copied out.
      rs.destroy();
      return in;
    } catch (Exception ex){
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * The crop draws the source region into a new ARGB_8888 bitmap of the given size. Any part of
   * that region outside the source stays transparent.
   */
  protected Bitmap getBitmapRect(Bitmap originalBitmap, int x, int y, int width, int height){
    Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Rect src = new Rect();
    Rect dest = new Rect();
    src.set(x, y, x + width, y + height);
    dest.set(0,0, width, height);
    Canvas canvas = new Canvas(croppedBitmap);
    canvas.drawBitmap(originalBitmap, src, dest, null);
    return croppedBitmap;
  }



  protected Bitmap getBluredBckg(Bitmap origBitmap, RectF rect){

    // Coordinates are truncated to ints before clamping.
    int rectX = (int)(rect.left);
    int rectY = (int)(rect.top);
    int rectWidth = (int)((rect.right - rect.left) );
    int rectHeight = (int)((rect.bottom - rect.top));

    // Clamp the rectangle to the bitmap bounds
    if(rectX < 0){
      rectX = 0;
    }

    if(rectY < 0){
      rectY = 0;
    }

    int originalWidth = origBitmap.getWidth();
    int originalHeight = origBitmap.getHeight();

    // For a 1080 px wide bitmap, a rect at x 1000 that is 200 wide is cut to 80.
    if(rectX + rectWidth > originalWidth){
      rectWidth = originalWidth - rectX;
    }

    if(rectY + rectHeight > originalHeight){
      rectHeight = originalHeight - rectY;
    }


    // A rect lying wholly outside the bitmap leaves no area, so null is returned.
    if(rectWidth <= 0 || rectHeight  <= 0) {
      Log.d(TAG, "can not get bckg " + rectX + " " + rectY +" " + rectWidth + " " + rectHeight);
      return null;
    }

    Bitmap cutBitmap = Bitmap.createBitmap(origBitmap, rectX, rectY, rectWidth, rectHeight);

    return blurBitmapRS(cutBitmap);
  }

  protected void startTranslateThread(CTranslator cTranslator, CTranslatorCache cTranslatorCache
          , FB_Text.Element element, String cacheKey, String text,
          String fLang, String tLang){

    // The translation runs off the calling thread. No cache check happens here, so repeated calls
    // translate again.
    Thread translateThread = new Thread(new Runnable() {
      @Override
      public void run() {
        doTranslateElement(cTranslator, cTranslatorCache, element, cacheKey, text, fLang, tLang);

      }
    });

    translateThread.start();
  }

  protected void doTranslateElement(CTranslator cTranslator, CTranslatorCache cTranslatorCache
          , FB_Text.Element element, String cacheKey, String text,  String fLang, String tLang){
    // Results are cached only when they are non-empty and differ from the source text. Text that
    // comes back unchanged is never stored and keeps drawing as the original.
    cTranslator.translateFT(text, fLang, tLang, new CTranslator.TranslateEvents() {
      @Override
      public void onCompleteTranslate(String translateText) {
        if(!TextUtils.isEmpty(translateText)
                && !TextUtils.equals(translateText, element.getText())) {

          // The line's bounding box is stored along with the translated text.
          CTranslatorCache.CacheElement newTrElement = new CTranslatorCache.CacheElement(cacheKey,
                  translateText, element.getBoundingBox());
          cTranslatorCache.add(cacheKey, newTrElement);
        }
      }
      @Override
      public void onCompleteTranslate(TranslatedObject object) {

      }

      @Override
      public void onErrorTranslate() {
      }
    });
  }
}
