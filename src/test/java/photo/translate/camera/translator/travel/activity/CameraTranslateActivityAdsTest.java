/*
 * Checks the camera screen's banner and consent for a non-purchaser, then checks that a stored
 * yearly purchase flag removes the banner. Both screens are built in one test, with CAMERA granted
 * and the fake camera installed beforehand, so the second screen sees the preference written
 * between them. The main looper is advanced 500 ms after each setup so the banner and the consent
 * answer have been posted.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import host.FakeCamera;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.utils.CryptUtils;

@RunWith(RobolectricTestRunner.class)
public class CameraTranslateActivityAdsTest {

    @Test
    public void nonPurchaserGetsABannerAndNoConsentFormPurchaserNoBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant and the fake camera must be in place before setup builds the screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);

        CameraTranslateActivity camera = Robolectric.buildActivity(CameraTranslateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LinearLayout adView = camera.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // One child, and it is an AdView: the banner is added into the LinearLayout container
        // rather than being the container.
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof AdView);
        // consent: the update answered (not required here), no form is shown and the screen goes on
        assertEquals(1, ShadowLog.getLogsForTag("ConsentUtils").size());
        assertTrue(ShadowLog.getLogsForTag("ConsentUtils").get(0).msg.endsWith("onConsentInfoUpdateSuccess"));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(camera.findViewById(R.id.fabCamera).isEnabled());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(CryptUtils.salt_md5("premium_yearly", CryptUtils.DEFAULT_SALT), true).commit();
        CameraTranslateActivity paid = Robolectric.buildActivity(CameraTranslateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No children at all: the container stays empty for a purchaser.
        assertEquals(0, ((LinearLayout) paid.findViewById(R.id.ad_view)).getChildCount());
    }
}
