/*
 * Stand-in for ML Kit's Detector (com.google.mlkit:vision-interfaces): ML Kit's vision engines
 * don't run on this JVM. The common type of the stand-in detectors, through which CameraXSource
 * runs any of them on its frames.
 */
package com.google.mlkit.vision.interfaces;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface Detector<DetectionResultT> extends Closeable {
    Task<DetectionResultT> process(InputImage image);

    @Override
    void close();
}
