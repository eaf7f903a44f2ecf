/*
 * Runs the User Messaging Platform consent flow. prepareAndShowConsent requests updated consent
 * information, and loadForm is called only when a form is available. loadForm shows the form only
 * while the status is REQUIRED. After a shown form closes, loadForm runs again, so the form comes
 * back for as long as the status stays REQUIRED. Failures at either step are only logged.
 */
package photo.translate.camera.translator.travel.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentUtils {

    private static final String TAG = "ConsentUtils";

    /**
     * Takes the consent information as an argument because the class keeps no state between calls.
     */
    protected void loadForm(Activity activity, ConsentInformation consentInformation) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                consentForm -> {
                    Log.d(TAG, "UserMessagingPlatform.OnConsentFormLoadSuccessListener onConsentFormLoadSuccess");

                    if (consentInformation.getConsentStatus() ==
                            ConsentInformation.ConsentStatus.REQUIRED) {
                        // The dismiss callback reloads the form, and the status check above ends
                        // this loop once consent is no longer required.
                        consentForm.show(
                                activity,
                                formError -> {
                                    // Handle dismissal by reloading form.
                                    loadForm(activity, consentInformation);
                                });
                    }
                },
                formError -> {
                    // Handle the error
                    Log.d(TAG, "ConsentInformation.OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailure" + formError.getMessage());
                });

    }

    public void prepareAndShowConsent(Activity activity) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // Both callbacks arrive asynchronously, and the activity passed here is the same one later
        // used to show the form.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    Log.d(TAG, "ConsentInformation.OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccess");
                    if (consentInformation.isConsentFormAvailable()) {
                        loadForm(activity, consentInformation);
                    }
                },
                formError -> {
                    // Handle the error.
                    Log.d(TAG, "ConsentInformation.OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailure" + formError.getMessage());
                }) ;

    }
}
