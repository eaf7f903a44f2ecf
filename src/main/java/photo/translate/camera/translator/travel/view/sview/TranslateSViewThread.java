/*
 * Render thread that loops while the running flag is set. Each pass locks the holder's canvas, has
 * the surface view draw into it, and posts the result. Calling setRunning(false) from another
 * thread ends the loop after the current pass.
 */
package photo.translate.camera.translator.travel.view.sview;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class TranslateSViewThread extends Thread {

    private TranslateSView mSurfaceView;
    private SurfaceHolder mThreadSurfaceHolder;
    /**
     * Volatile so that a write from the UI thread is seen by the running loop.
     */
    private volatile boolean mThreadRun = false;

    public TranslateSViewThread(SurfaceHolder surfaceHolder, TranslateSView surfaceView) {
        mThreadSurfaceHolder = surfaceHolder;
        mSurfaceView = surfaceView;
    }

    public void setRunning(boolean run) {
        mThreadRun = run;
    }

    @Override
    public void run() {
        Canvas c;
        while (mThreadRun) {
            c = null;
            try {
                // A null dirty rect locks the whole surface.
                c = mThreadSurfaceHolder.lockCanvas(null);
                // The surface may not be available yet or may already be destroyed.
                if (c == null) {
                    continue;
                }
                Log.d("TranslateSViewThread", "w=" + c.getWidth() + " h=" + c.getHeight());
                // Holding the holder's monitor keeps any other code that synchronizes on the same
                // holder out while a frame is drawn.
                synchronized (mThreadSurfaceHolder) {
                    mSurfaceView.onDraw(c);
                }
            } finally {
                // This runs even if onDraw throws, so a locked canvas is still released. It is
                // skipped when locking gave no canvas.
                if (c != null) {
                    mThreadSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
