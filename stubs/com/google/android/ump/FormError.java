// Stand-in for Google's User Messaging Platform (UMP) FormError: UMP is not served. Carries the
// message of a failed consent-form load.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
