package photo.translate.camera.translator.travel.view.sview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface TranslateSViewThread draws on. onDraw is overridden here so that the thread, in this
 * package, can call it.
 */
public class TranslateSView extends SurfaceView {

    public TranslateSView(Context context) {
        super(context);
    }

    public TranslateSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
