/*
 * Stand-in for ML Kit's ObjectDetection (com.google.mlkit:object-detection): the served detector is
 * a front over an Android-native engine that doesn't run on this JVM. A plain stand-in: one object,
 * boxed around the pixels that differ from the top-left (border) pixel's colour, with no tracking
 * id and no labels; none when every pixel matches.
 */
package com.google.mlkit.vision.objects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Engines;

public class ObjectDetection {

    private ObjectDetection() {}

    /**
     * The options are ignored here, unlike ML Kit, where they set stream or single-image mode,
     * multiple objects and classification.
     */
    public static ObjectDetector getClient(ObjectDetectorOptionsBase options) {
        return new ObjectDetector() {
            @Override
            public Task<List<DetectedObject>> process(final InputImage image) {
                return Tasks.call(Engines.EXECUTOR, new Callable<List<DetectedObject>>() {
                    @Override
                    public List<DetectedObject> call() throws Exception {
                        Bitmap bitmap = image.getBitmapInternal();
                        if (bitmap == null) {
                            throw new MlKitException("The stand-in detector reads bitmaps only", MlKitException.INVALID_ARGUMENT);
                        }
                        int width = bitmap.getWidth();
                        int border = bitmap.getPixel(0, 0);
                        int[] row = new int[width];
                        Rect box = null;
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            bitmap.getPixels(row, 0, width, 0, y, width, 1);
                            for (int x = 0; x < width; x++) {
                                if (Math.abs(Color.red(row[x]) - Color.red(border)) > 40
                                        || Math.abs(Color.green(row[x]) - Color.green(border)) > 40
                                        || Math.abs(Color.blue(row[x]) - Color.blue(border)) > 40) {
                                    if (box == null) box = new Rect(x, y, x + 1, y + 1);
                                    else box.union(x, y, x + 1, y + 1);
                                }
                            }
                        }

                        List<DetectedObject> objects = new ArrayList<>();
                        // No tracking id or labels here, unlike ML Kit, which gives ids in stream
                        // mode and labels with classification on.
                        if (box != null) objects.add(new DetectedObject(box, null, new ArrayList<DetectedObject.Label>()));
                        return objects;
                    }
                });
            }

            // Closing does nothing here, unlike ML Kit, where it releases the detector.
            @Override
            public void close() {
            }
        };
    }
}
