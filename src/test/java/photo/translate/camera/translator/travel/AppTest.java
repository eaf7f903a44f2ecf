/*
 * Checks what the application's start does in one run. It sets the shared context and binds one
 * service. Through the remote config fetch and billing, it stores the config keys, both cloud
 * language lists and the run count, and leaves the purchase flag unset. Both waits poll the main
 * looper in 50 ms steps against one 30-second real-time deadline, so a slow fetch shortens the
 * second wait instead of lengthening the run.
 */
package photo.translate.camera.translator.travel;

import static host.Idle.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.translator.CloudTranslator;
import photo.translate.camera.translator.travel.translator.MSTranslator;
import photo.translate.camera.translator.travel.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startBindsTheServiceStoresTheConfigLoadsTheLanguagesAndBillingLeavesItUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App.getContext() must hand back the very Application that Robolectric created, not some
        // other context.
        assertSame(app, App.getContext());
        // Exactly one connection is bound once start has run; a second bind would make this 2.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // remote config's fetch stores the template's values and loads both cloud language
        // lists; its completion counts the run and starts billing, which finds no store
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A single deadline shared by both loops, measured in real time so work done off the
        // looper gets up to 30 s in total.
        long end = System.currentTimeMillis() + 30000;
        while (!billingAnswered() && System.currentTimeMillis() < end) {
            idle(50);
        }
        // Checked again after the loop, so a timeout fails at this point rather than at a later,
        // less clear check.
        assertTrue(billingAnswered());
        assertTrue(prefs.getAll().keySet().containsAll(Arrays.asList("RC_IS_CLOUDAPI_ENABLED", "RC_CLOUDAPI_KEY",
                "RC_TR_SHOWINTERBEFORPAYWALL", "RC_REWARD_CLICKS", "RC_REWARD_CLICKS_HOURS", "RC_TRIAL_PERIOD",
                "RC_MSAPI_KEY", "RC_SIDS_CONFIG", "RC_SHOW_APPOPENAD")));
        // The language lists can arrive after billing has answered, so they get their own wait;
        // either key still missing keeps the loop going.
        while ((!prefs.contains(Constants.SP_KEY_CLOUDLANGSLIST) || !prefs.contains(Constants.SP_KEY_MSCLOUDLANGSLIST))
                && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertTrue(CloudTranslator.getLanguagesList(app).contains("es"));
        assertTrue(MSTranslator.getLanguagesList(app).contains("es"));
        // A count of exactly 1 shows the run was counted once during this start.
        assertEquals(1, prefs.getInt("dsruncount", 0));
        // No store answers here, so the stored purchase flag stays false.
        assertFalse(PurchaseUtils.isAlreadyPurchasedSP(app));
    }

    /**
     * True once the App tag has logged either billing outcome; an error counts as an answer just
     * like a successful start.
     */
    private static boolean billingAnswered() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App")) {
            if (item.msg.equals("onBillingError") || item.msg.equals("onBillingInitialized")) return true;
        }
        return false;
    }
}
