/*
 * Stand-in for ML Kit's CameraSourceConfig (com.google.mlkit:camera, not served): the detector,
 * callback and facing of a stand-in CameraXSource.
 */
package com.google.mlkit.vision.camera;

import android.content.Context;

import com.google.mlkit.vision.interfaces.Detector;

public class CameraSourceConfig {
    public static final int CAMERA_FACING_FRONT = 0;
    public static final int CAMERA_FACING_BACK = 1;

    final Detector<Object> detector;
    final DetectionTaskCallback<Object> detectionTaskCallback;
    final int facing;

    private CameraSourceConfig(Detector<Object> detector, DetectionTaskCallback<Object> detectionTaskCallback, int facing) {
        this.detector = detector;
        this.detectionTaskCallback = detectionTaskCallback;
        this.facing = facing;
    }

    public static class Builder {
        private final Detector<Object> detector;
        private final DetectionTaskCallback<Object> detectionTaskCallback;
        private int facing = CAMERA_FACING_BACK;

        /**
         * The context argument is dropped in this stub, while ML Kit's config keeps it for opening
         * the camera.
         */
        @SuppressWarnings("unchecked")
        public <ResultT> Builder(Context context, Detector<ResultT> detector, DetectionTaskCallback<ResultT> detectionTaskCallback) {
            this.detector = (Detector<Object>) detector;
            this.detectionTaskCallback = (DetectionTaskCallback<Object>) detectionTaskCallback;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public CameraSourceConfig build() {
            return new CameraSourceConfig(detector, detectionTaskCallback, facing);
        }
    }
}
