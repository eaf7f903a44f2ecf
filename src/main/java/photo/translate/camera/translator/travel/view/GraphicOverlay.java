package photo.translate.camera.translator.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview or picture. It holds graphics in image coordinates and maps
 * them to view coordinates. Until setImageSourceInfo is called the mapping is the identity.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();

    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;

    // the camera frame the graphics belong to, as last set
    private Bitmap bitmapOriginal;

    /**
     * A drawable item of the overlay. Subclasses draw in view coordinates through translateX/Y.
     */
    public abstract static class Graphic {
        protected GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            return overlay.translateX(x);
        }

        public float translateY(float y) {
            return overlay.translateY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }

        public Context getApplicationContext() {
            return overlay.getContext().getApplicationContext();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * A copy of the current graphics.
     */
    public List<Graphic> getGraphics() {
        synchronized (lock) {
            return new ArrayList<>(graphics);
        }
    }

    /**
     * Size of the image the graphics' coordinates refer to, and whether it is mirrored (front
     * camera). May be called from any thread.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setOriginalCameraImage(Bitmap bitmap) {
        bitmapOriginal = bitmap;
    }

    public Bitmap getBitmapOriginal() {
        return bitmapOriginal;
    }

    /**
     * A copy of base with every graphic drawn on it, or null if that fails.
     */
    public Bitmap getBitmapWithTranslateOnImage(Bitmap base, List<Graphic> graphicList) {
        try {
            Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            for (Graphic graphic : graphicList) {
                graphic.draw(canvas);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image is scaled to fill the view, centred, keeping its aspect ratio (the preview's
     * FILL_CENTER), so what sticks out on one axis is cut off equally on both sides. Without image
     * info or before layout the mapping is the identity.
     */
    private boolean hasTransform() {
        return imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private float getScaleFactor() {
        return Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    private float translateX(float x) {
        if (!hasTransform()) {
            return x;
        }
        float scale = getScaleFactor();
        float viewX = x * scale - (imageWidth * scale - getWidth()) / 2f;
        return isImageFlipped ? getWidth() - viewX : viewX;
    }

    private float translateY(float y) {
        if (!hasTransform()) {
            return y;
        }
        float scale = getScaleFactor();
        return y * scale - (imageHeight * scale - getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
