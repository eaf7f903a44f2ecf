/*
 * Stand-in for ML Kit's DetectionTaskCallback (com.google.mlkit:camera, not served): receives the
 * stand-in CameraXSource's detection task for each frame.
 */
package com.google.mlkit.vision.camera;

import com.google.android.gms.tasks.Task;

public interface DetectionTaskCallback<DetectionResultT> {
    void onDetectionTaskReceived(Task<DetectionResultT> detectionTask);
}
