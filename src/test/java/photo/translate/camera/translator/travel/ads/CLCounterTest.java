/*
 * Exercises CLCounter, whose count lives in static state and default preferences. After init, the
 * limit is reported only on the fifth increment. It stays reached after the static count is reset
 * and init runs again. When the stored time is over an hour old, the limit shows as reached at
 * init but is cleared by one increment.
 */
package photo.translate.camera.translator.travel.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CLCounterTest {

    @Test
    public void captureLimitIsReachedPastTheRemoteCountAndOutlivesARestart() {
        Context context = RuntimeEnvironment.getApplication();
        CLCounter.init(context);
        // Four increments stay under the limit; the fifth, below, reaches it.
        for (int i = 0; i < 4; i++) {
            CLCounter.inc(context);
            assertFalse(CLCounter.isCountReached(context));
        }
        CLCounter.inc(context);
        assertTrue(CLCounter.isCountReached(context));

        // Calling resetCount and then init mimics a restart, so the reached state must come back
        // from what init reads in preferences.
        CLCounter.resetCount();
        CLCounter.init(context);
        assertTrue(CLCounter.isCountReached(context));
    }

    @Test
    public void countStartsAgainOnceTheHourWindowHasPassed() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("sp_key_clc", 5).putLong("sp_key_clt", System.currentTimeMillis() - 3_700_000).commit();
        CLCounter.init(context);
        assertTrue(CLCounter.isCountReached(context));
        CLCounter.inc(context);
        assertFalse(CLCounter.isCountReached(context));
    }
}
