/*
 * Checks the reward limit on the camera screen. With the photo count already at the limit, a
 * capture ends in a dialog that offers to watch an ad or to upgrade, and watching closes the
 * dialog and clears the limit. The count is seeded in preferences and loaded by CLCounter.init
 * before the screen is built, so the screen starts at the limit; the dialog is polled for up to 10
 * s of real time.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Idle.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.FakeCamera;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.ads.CLCounter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTranslateActivityRewardTest {

    @Test
    public void captureOverTheLimitShowsTheRewardDialogAndWatchingResetsTheCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);
        // a non-purchaser who has taken the 4 photos allowed (RC_REWARD_CLICKS) in this hour, as
        // the app restores the count at start
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("sp_key_clc", 4).putLong("sp_key_clt", System.currentTimeMillis()).commit();
        // Loads the values just written into the counter, as the app does at start.
        CLCounter.init(app);

        CameraTranslateActivity activity = Robolectric.buildActivity(CameraTranslateActivity.class).setup().get();
        idle(1000);
        activity.findViewById(R.id.fabCamera).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        // the interstitial, then the choice to watch an ad or upgrade
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // btnUpgrade marks this as the reward dialog rather than the interstitial.
        assertNotNull(dialog.findViewById(R.id.btnUpgrade));
        assertTrue(CLCounter.isCountReached(app));

        dialog.findViewById(R.id.btnWatch).performClick();
        idle(500);
        // Watching both dismisses the dialog and resets the count, so isCountReached turns false
        // on the next line.
        assertFalse(dialog.isShowing());
        assertFalse(CLCounter.isCountReached(app));
    }
}
