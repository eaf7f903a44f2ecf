/*
 * Stand-in for ML Kit's MlKitException (com.google.mlkit:common): ML Kit is replaced here (its
 * engines don't run on this JVM). The stand-ins fail their tasks with it.
 */
package com.google.mlkit.common;

public class MlKitException extends Exception {
    public static final int INVALID_ARGUMENT = 3;
    public static final int NOT_FOUND = 5;
    public static final int FAILED_PRECONDITION = 9;

    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
