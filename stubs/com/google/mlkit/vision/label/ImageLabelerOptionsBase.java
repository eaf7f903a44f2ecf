/*
 * Stand-in for ML Kit's ImageLabelerOptionsBase (com.google.mlkit:image-labeling-common, not
 * served): the common type of the labeler options.
 */
package com.google.mlkit.vision.label;

public abstract class ImageLabelerOptionsBase {
}
