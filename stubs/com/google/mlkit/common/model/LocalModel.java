/*
 * Stand-in for ML Kit's LocalModel (com.google.mlkit:common): ML Kit is replaced here (its engines
 * don't run on this JVM). The stand-in labelers and detectors load no model file, so the path is
 * not kept.
 */
package com.google.mlkit.common.model;

public class LocalModel {

    private LocalModel() {}

    public static class Builder {
        public Builder setAssetFilePath(String assetFilePath) {
            return this;
        }

        public LocalModel build() {
            return new LocalModel();
        }
    }
}
