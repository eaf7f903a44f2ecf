/*
 * Stand-in for ML Kit's ImageLabeler (com.google.mlkit:image-labeling-custom, not served);
 * ImageLabeling.getClient makes the one implementation.
 */
package com.google.mlkit.vision.label;

import com.google.mlkit.vision.interfaces.Detector;

import java.util.List;

public interface ImageLabeler extends Detector<List<ImageLabel>> {
}
