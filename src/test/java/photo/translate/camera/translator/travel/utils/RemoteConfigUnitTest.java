package photo.translate.camera.translator.travel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// Firebase keeps its app, and a successful fetch for an hour, for the whole sandbox: an
// instrumentation setting no other test uses (a package that holds no class) gives this test a
// sandbox of its own, whose fetches reach the server.
@Config(instrumentedPackages = "fresh.config")
public class RemoteConfigUnitTest {

    // the Firebase servers' stand-in answers a fetch with an error when its template is missing
    @BeforeClass
    public static void withoutTemplate() {
        System.setProperty("remote.config", "no-such-template.json");
    }

    @AfterClass
    public static void withTemplate() {
        System.clearProperty("remote.config");
    }

    @Test
    public void failedFetchStillCompletesAndLeavesTheDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Boolean[] result = {null};
        final boolean[] fullConfigGiven = {false};

        RemoteConfigUnit.initConfig(context, new RemoteConfigUnit.RemoteConfigReceiver() {
            @Override
            public void onInitComplete(boolean isSuccess) {
                result[0] = isSuccess;
            }

            @Override
            public void onInitCompleteEx(FirebaseRemoteConfig config) {
                fullConfigGiven[0] = true;
            }
        });
        // The fetch fails on worker threads; its listener then runs on the main looper.
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Boolean.FALSE, result[0]);
        assertFalse(fullConfigGiven[0]);
        assertEquals(4, RemoteConfigUnit.getRewardsClick(context));
        assertFalse(RemoteConfigUnit.getIsShowOpenAppAd(context));
        assertTrue(RemoteConfigUnit.getIsCloudAPIEnabled(context));
    }
}
