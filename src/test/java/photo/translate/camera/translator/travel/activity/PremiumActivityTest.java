/*
 * Drives the premium paywall under Robolectric. It seeds a cached plan title in default
 * preferences, starts the activity, clicks the second of three plan rows and then the buy button.
 * With no billing store present, it checks that the user stays unpaid, no toast appears and the
 * activity keeps running. The main looper is idled for fixed spans so that posted UI work runs
 * before each assertion.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static host.Idle.idle;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @Test
    public void plansAreListedAndBuyingWithoutAStoreLeavesTheUserUnpaid() throws Exception {
        // The title has to be in preferences before setup, because the rows are bound during
        // setup; row 1 then shows this value as its caption.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("premium_monthly_title", "Monthly").commit();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        RecyclerView plans = premium.findViewById(R.id.plansList);
        assertEquals(3, plans.getChildCount());
        // the user picks the monthly plan and buys it
        plans.getChildAt(1).performClick();
        assertEquals("Monthly", ((TextView) plans.getChildAt(1).findViewById(R.id.subItemCaption)).getText().toString());
        // Waits up to 10 s, idling 50 ms at a time, until the billing library has logged under its
        // tag, so the buy click comes after the billing processor has started. If no log appears,
        // the loop ends by timeout and the test goes on anyway.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("BillingProcessor").isEmpty() && System.currentTimeMillis() < end) {
            idle(50);
        }
        premium.findViewById(R.id.bynBuy).performClick();
        // Two seconds of looper time let any purchase callback or toast be posted before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the store (none under Robolectric) sells nothing: no paid flag, no "Subscribed", the paywall stays
        assertFalse(PurchaseUtils.isAlreadyPurchasedSP(premium));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(premium.isFinishing());
    }
}
