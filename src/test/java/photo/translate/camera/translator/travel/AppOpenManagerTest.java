package photo.translate.camera.translator.travel;

import static host.Idle.config;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.activity.MenuActivity;
import photo.translate.camera.translator.travel.activity.PremiumActivity;
import photo.translate.camera.translator.travel.utils.CryptUtils;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
// The app-open ad hangs on per-process state (App's one manager, the process lifecycle, the
// manager's static flags), which Robolectric keeps across the tests of one sandbox. An
// instrumentation setting no other test uses (a package that holds no class) gives this test a
// sandbox, so a fresh process, of its own, as the user's start is.
@Config(instrumentedPackages = "fresh.process")
public class AppOpenManagerTest {

    @Test
    public void adOnReturnToTheAppButNotOnFirstRunOnThePaywallOrForPurchasers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the manager starts once remote config has answered
        config(app);

        // first run: no ad is even loaded
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        idle(500);
        assertEquals(0, logged("onAdLoaded "));

        // back in the app later: the ad is loaded and shown; once dismissed, the next is loaded
        PreferenceUtils.setFirstRun(app, false);
        toBackground(menu);
        menu = Robolectric.buildActivity(MenuActivity.class).setup();
        idle(500);
        assertEquals(1, logged("Will show ad."));
        assertEquals(2, logged("onAdLoaded "));

        // back on the paywall: the ad waits (not shown, so nothing new is loaded)
        toBackground(menu);
        ActivityController<PremiumActivity> premium = Robolectric.buildActivity(PremiumActivity.class).setup();
        idle(500);
        assertEquals(1, logged("Will show ad."));
        assertEquals(0, logged("onAdLoaded "));

        // a purchaser gets none
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(CryptUtils.salt_md5("premium_weekly", CryptUtils.DEFAULT_SALT), true).commit();
        toBackground(premium);
        Robolectric.buildActivity(MenuActivity.class).setup();
        idle(500);
        assertEquals(0, logged("Will show ad."));
    }

    private static void toBackground(ActivityController<? extends Activity> controller) {
        controller.pause().stop();
        // the process counts as stopped a moment after its last activity stops
        idle(1000);
        ShadowLog.clear();
    }

    private static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager")) {
            if (item.msg.equals(message)) count++;
        }
        return count;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
