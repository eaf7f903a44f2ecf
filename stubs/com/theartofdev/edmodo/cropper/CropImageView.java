// Stand-in for Android-Image-Cropper's CropImageView: the library is not served. A small working
// view: shows the bitmap (setImageBitmap, or a Uri read by setImageUriAsync) fitted to its centre,
// keeps a crop rectangle in bitmap pixels (setCropRect/getCropRect; the whole image when none is
// set), draws it while the crop overlay is shown, and getCroppedImage() cuts the bitmap to it.
// The look-and-feel setters the app calls (guidelines, scale type, zoom, progress bar,
// multi-touch) change nothing here: the picture is always fitted to the centre.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {
    private static final String TAG = "CropImageView";

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Rect cropRect;
    private boolean showCropOverlay = true;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public enum Guidelines {
        ON
    }

    public enum ScaleType {
        FIT_CENTER
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    public void setShowProgressBar(boolean showProgressBar) {
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
    }

    /**
     * A new picture drops the old crop rectangle.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.cropRect = null;
        invalidate();
    }

    /**
     * Reads the picture on the calling thread; the library does it in the background.
     */
    public void setImageUriAsync(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            Log.e(TAG, "Can not read " + uri, e);
        }
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public void setCropRect(Rect rect) {
        this.cropRect = new Rect(rect);
        invalidate();
    }

    /**
     * The crop rectangle in bitmap pixels, or null when no bitmap is set.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (cropRect != null && !rect.intersect(cropRect)) {
            rect.setEmpty();
        }
        return rect;
    }

    public Bitmap getCroppedImage() {
        Rect rect = getCropRect();
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, null);
        if (showCropOverlay) {
            RectF shown = new RectF(getCropRect());
            matrix.mapRect(shown);
            canvas.drawRect(shown, overlayPaint);
        }
    }
}
