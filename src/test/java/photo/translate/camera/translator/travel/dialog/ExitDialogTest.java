/*
 * Walks the exit flow on MainActivity. A Back key press shows a dialog whose ad holder carries one
 * AdView. No closes the dialog and leaves the activity running. A second Back followed by Yes
 * closes it and finishes the activity.
 */
package photo.translate.camera.translator.travel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void backOnTheMainScreenAsksWithTheAppsAdNoStaysYesLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 500 ms idle lets start-up posts, including the ad preload, run before Back is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Only ACTION_DOWN is dispatched, and that alone brings up the dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // a non-purchaser sees the medium rectangle the app preloaded at start
        LinearLayout adHolder = dialog.findViewById(R.id.ad_view_dex);
        assertEquals(1, adHolder.getChildCount());
        assertTrue(adHolder.getChildAt(0) instanceof AdView);

        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The latest dialog is read again after the second press, so the Yes click goes to the
        // dialog showing at that moment.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
