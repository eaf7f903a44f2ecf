/*
 * Covers the first-run intro, later runs going through the paywall, and an intro recreated from
 * saved state. In the first test, a second IntroActivity built after the first is handled as a
 * later run: it starts PremiumActivity with KEY_PREM_SHOWMAIN and finishes, and closing that
 * paywall opens the camera screen. The second test saves and destroys a running intro, then
 * recreates it with only create(state) and expects the paywall to be started.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import photo.translate.camera.translator.travel.R;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void firstRunShowsTheIntroThenLaterRunsGoThroughThePaywallToTheCamera() {
        // first run: the intro, and Next opens the camera screen
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The main looper is advanced 500 ms so the first page's title is set before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(intro.getString(R.string.intro_page1_title),
                ((TextView) intro.findViewById(R.id.tvSlideTitle)).getText().toString());
        intro.findViewById(R.id.btnNext).performClick();
        assertEquals(CameraTranslateActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The intro finishes after starting the camera screen, so Back does not return to it.
        assertTrue(intro.isFinishing());

        // a later run: the paywall (unpaid), and closing it opens the camera screen
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent paywall = shadowOf(again).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        // The extra is checked because the close step below depends on it to open the camera
        // screen.
        assertTrue(paywall.getBooleanExtra("KEY_PREM_SHOWMAIN", false));
        assertTrue(again.isFinishing());

        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, paywall).setup().get();
        premium.findViewById(R.id.btnClose).performClick();
        assertEquals(CameraTranslateActivity.class.getName(),
                shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
        assertTrue(premium.isFinishing());
    }

    @Test
    public void theIntroRecreatedWithItsPageGoesOnAsALaterRun() {
        // e.g. rotated: its page fragment is restored, then the paywall follows as on a later run
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Bundle state = new Bundle();
        // The bundle is filled by the full lifecycle of the first instance and handed to create,
        // so the rebuilt intro restores its page fragment.
        intro.pause().stop().saveInstanceState(state).destroy();
        IntroActivity recreated = Robolectric.buildActivity(IntroActivity.class).create(state).get();
        // Only create was called, so the paywall must be started from creation itself.
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
    }
}
