/*
 * Stand-in for ML Kit's CameraXSource (com.google.mlkit:camera, not served). While started it takes
 * frames from the camera device stand-in, the PreviewView's bitmap (PreviewView.getBitmap), every
 * 500 ms on the main looper, one frame at a time: it runs the config's detector on each and hands
 * the detection task to the config's callback. The preview size is the last frame's in the
 * camera's orientation, the longer side first, as a phone's camera reports it; the detector gets
 * the upright frame.
 */
package com.google.mlkit.vision.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public class CameraXSource {
    private static final long FRAME_INTERVAL_MS = 500;

    private final CameraSourceConfig config;
    private final PreviewView previewView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean detecting = false;
    private Size previewSize = null;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, FRAME_INTERVAL_MS);
            if (detecting) return;
            Bitmap bitmap = previewView.getBitmap();
            if (bitmap == null) return;

            previewSize = new Size(Math.max(bitmap.getWidth(), bitmap.getHeight()),
                    Math.min(bitmap.getWidth(), bitmap.getHeight()));
            detecting = true;
            Task<Object> task = config.detector.process(InputImage.fromBitmap(bitmap, 0));
            task.addOnCompleteListener(new OnCompleteListener<Object>() {
                @Override
                public void onComplete(@NonNull Task<Object> task) {
                    detecting = false;
                }
            });
            config.detectionTaskCallback.onDetectionTaskReceived(task);
        }
    };

    public CameraXSource(CameraSourceConfig config, PreviewView previewView) {
        this.config = config;
        this.previewView = previewView;
    }

    public void start() {
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    public void stop() {
        handler.removeCallbacks(frame);
    }

    public void close() {
        stop();
        config.detector.close();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return config.facing;
    }
}
