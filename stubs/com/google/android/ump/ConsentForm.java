// Stand-in for Google's User Messaging Platform (UMP) ConsentForm: UMP is not served. Consent is
// never required here, so no form is ever made; this is only the type the app names.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
