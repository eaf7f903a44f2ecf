/*
 * Checks that RewardAd remembers a showAd call made before the ad has loaded. Nothing is reported
 * at once. After one second of main-looper time the ad has been shown, the watched callback has
 * fired exactly once, the failure callback not at all, and the ad no longer counts as loaded.
 */
package photo.translate.camera.translator.travel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    @Test
    public void adAskedForBeforeItLoadedIsShownOnceLoadedAndReportsTheReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous listener count calls, since captured locals must be
        // effectively final.
        final int[] watched = {0};
        final int[] failed = {0};

        RewardAd rewardAd = new RewardAd(activity, new RewardAd.RewardAdEvents() {
            @Override
            public void onRewardAdFailed() {
                failed[0]++;
            }

            @Override
            public void onRewardAdWatched() {
                watched[0]++;
            }
        });
        rewardAd.showAd();
        // Nothing runs synchronously here; the load completes only once the looper is idled.
        assertEquals(0, watched[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, watched[0]);
        assertEquals(0, failed[0]);
        assertFalse(rewardAd.isLoaded());
    }
}
