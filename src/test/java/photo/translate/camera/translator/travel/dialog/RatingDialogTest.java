/*
 * Tests when leaving the camera screen asks for a rating. It drives CameraTranslateActivity with
 * camera permission granted and FakeCamera installed, setting the session count in the rating
 * dialog's own preferences file before each pass. Each pass goes through back(), which clears the
 * last alert, starts a fresh activity and presses its back button. At count 4 no dialog shows and
 * MainActivity is started. At 5 the dialog shows: Cancel resets the count and a later back leaves,
 * while five stars and the positive button open the package's market page and set already_rated.
 */
package photo.translate.camera.translator.travel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.FakeCamera;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.activity.CameraTranslateActivity;
import photo.translate.camera.translator.travel.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Test
    public void backFromTheCameraAfterFiveSessionsAsksForARating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and FakeCamera are set up once, before the first activity is built, and serve
        // every pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);
        SharedPreferences prefs = app.getSharedPreferences("BDRatingDialog_ict", Context.MODE_PRIVATE);

        // four saves: not yet
        prefs.edit().putInt("session_count", 4).commit();
        CameraTranslateActivity camera = back();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // the fifth: Cancel starts the count again, and Back then leaves
        prefs.edit().putInt("session_count", 5).commit();
        camera = back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts disabled because no rating has been chosen yet.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Cancel sets the count from 5 to 1, not to 0, so counting restarts with this session.
        assertEquals(1, prefs.getInt("session_count", 0));
        // With the dialog dismissed, a second back press goes straight on to MainActivity.
        camera.findViewById(R.id.btnBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // five stars open the app's Play Store page
        prefs.edit().putInt("session_count", 5).commit();
        camera = back();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        // Setting five stars first is what enables this button; clicking it then starts the store
        // intent checked below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent store = shadowOf(camera).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("already_rated", false));
    }

    private static CameraTranslateActivity back() {
        // Clearing the latest alert first lets getLatestAlertDialog return null in the
        // four-session pass, rather than a dialog left from an earlier pass.
        ShadowAlertDialog.reset();
        CameraTranslateActivity camera = Robolectric.buildActivity(CameraTranslateActivity.class).setup().get();
        // Start-up work is posted to the looper, so 500 ms are idled before the back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        camera.findViewById(R.id.btnBack).performClick();
        return camera;
    }
}
