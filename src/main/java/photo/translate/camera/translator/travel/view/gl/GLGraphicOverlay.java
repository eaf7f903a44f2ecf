/*
 * Texture view from the canvasgl library that redraws continuously. Its GL draw callback is empty,
 * so it adds no drawing of its own.
 */
package photo.translate.camera.translator.travel.view.gl;

import android.content.Context;
import android.util.AttributeSet;

import com.chillingvan.canvasgl.ICanvasGL;
import com.chillingvan.canvasgl.glview.texture.GLContinuousTextureView;

public class GLGraphicOverlay extends GLContinuousTextureView {

    public GLGraphicOverlay(Context context) {
        super(context);
    }

    public GLGraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onGLDraw(ICanvasGL canvas) {
    }
}
