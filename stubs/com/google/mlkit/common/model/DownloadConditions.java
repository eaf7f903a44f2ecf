/*
 * Stand-in for ML Kit's DownloadConditions (com.google.mlkit:common): ML Kit is replaced here (its
 * engines don't run on this JVM). The stand-in downloads fetch nothing, so there are no conditions.
 */
package com.google.mlkit.common.model;

public class DownloadConditions {

    private DownloadConditions() {}

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
