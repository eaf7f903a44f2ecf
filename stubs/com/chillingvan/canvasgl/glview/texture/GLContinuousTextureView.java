// Stand-in for canvasgl's GLContinuousTextureView: the library is not served (and has no GL
// context under Robolectric). A plain view that GLGraphicOverlay extends and the layouts inflate;
// it runs no GL thread, so onGLDraw is never called and the view stays empty, as the overlay
// draws nothing anyway.
package com.chillingvan.canvasgl.glview.texture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.chillingvan.canvasgl.ICanvasGL;

public abstract class GLContinuousTextureView extends View {

    public GLContinuousTextureView(Context context) {
        super(context);
    }

    public GLContinuousTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void onGLDraw(ICanvasGL canvas);
}
