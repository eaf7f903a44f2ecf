/*
 * Stand-in for ML Kit's CustomImageLabelerOptions (com.google.mlkit:image-labeling-custom, not
 * served). The stand-in labeler runs no model (see ImageLabeling), so the LocalModel is not kept.
 */
package com.google.mlkit.vision.label.custom;

import com.google.mlkit.common.model.LocalModel;
import com.google.mlkit.vision.label.ImageLabelerOptionsBase;

public class CustomImageLabelerOptions extends ImageLabelerOptionsBase {

    private CustomImageLabelerOptions() {}

    public static class Builder {
        public Builder(LocalModel localModel) {
        }

        public CustomImageLabelerOptions build() {
            return new CustomImageLabelerOptions();
        }
    }
}
