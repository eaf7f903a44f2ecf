/*
 * Stand-in for ML Kit's ImageLabeling (com.google.mlkit:image-labeling-custom): not served, and no
 * served package runs its TensorFlow Lite model on this JVM. A plain stand-in: the labels are the
 * image's dominant colours, named from a small palette, with their share of the pixels as
 * confidence, most first; colours under 1% are left out.
 */
package com.google.mlkit.vision.label;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Engines;

public class ImageLabeling {
    private static final String[] NAMES = {"Black", "White", "Gray", "Red", "Orange", "Yellow",
            "Green", "Cyan", "Blue", "Purple", "Pink", "Brown"};
    private static final int[] COLORS = {0x000000, 0xffffff, 0x808080, 0xdc1e1e, 0xff8c00, 0xffdc00,
            0x28aa3c, 0x00c8d2, 0x1e50dc, 0x8232aa, 0xff82b4, 0x825028};

    private ImageLabeling() {}

    /**
     * The options are ignored here, unlike ML Kit, where they choose the model the labeler runs,
     * its confidence threshold and its result count.
     */
    public static ImageLabeler getClient(ImageLabelerOptionsBase options) {
        return new ImageLabeler() {
            @Override
            public Task<List<ImageLabel>> process(final InputImage image) {
                return Tasks.call(Engines.EXECUTOR, new Callable<List<ImageLabel>>() {
                    @Override
                    public List<ImageLabel> call() throws Exception {
                        Bitmap bitmap = image.getBitmapInternal();
                        if (bitmap == null) {
                            throw new MlKitException("The stand-in labeler reads bitmaps only", MlKitException.INVALID_ARGUMENT);
                        }
                        // about 100 x 100 samples, each counted for its nearest palette colour
                        int[] counts = new int[COLORS.length];
                        int total = 0;
                        int stepX = Math.max(1, bitmap.getWidth() / 100);
                        int stepY = Math.max(1, bitmap.getHeight() / 100);
                        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
                            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                                counts[nearest(bitmap.getPixel(x, y))]++;
                                total++;
                            }
                        }

                        List<ImageLabel> labels = new ArrayList<>();
                        for (int i = 0; i < COLORS.length; i++) {
                            float share = (float) counts[i] / total;
                            if (share >= 0.01f) labels.add(new ImageLabel(NAMES[i], share));
                        }
                        Collections.sort(labels, new Comparator<ImageLabel>() {
                            @Override
                            public int compare(ImageLabel a, ImageLabel b) {
                                return Float.compare(b.getConfidence(), a.getConfidence());
                            }
                        });
                        return labels;
                    }
                });
            }

            // Closing does nothing here, unlike ML Kit, where it releases the labeler's model and
            // resources.
            @Override
            public void close() {
            }
        };
    }

    private static int nearest(int pixel) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < COLORS.length; i++) {
            int dr = Color.red(pixel) - Color.red(COLORS[i]);
            int dg = Color.green(pixel) - Color.green(COLORS[i]);
            int db = Color.blue(pixel) - Color.blue(COLORS[i]);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }
}
