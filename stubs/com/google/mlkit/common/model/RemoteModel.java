/*
 * Stand-in for ML Kit's RemoteModel (com.google.mlkit:common): ML Kit is replaced here (its engines
 * don't run on this JVM). Base of the stand-in TranslateRemoteModel.
 */
package com.google.mlkit.common.model;

public class RemoteModel {
    protected RemoteModel() {}
}
