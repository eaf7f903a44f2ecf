package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static host.Idle.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.FakeCamera;
import photo.translate.camera.translator.travel.R;

@RunWith(RobolectricTestRunner.class)
// a phone-sized screen: the screen's crop box is inset by fixed pixel margins
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTranslateActivityLabelTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // the dialog translates the labels through the cloud clients
    }

    @Test
    public void labelModeCaptureShowsTheLabelsInTheDialog() throws Exception {
        // the screen's progress animation never ends: frames run only as the clock is advanced
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);

        ActivityController<CameraTranslateActivity> controller = Robolectric.buildActivity(CameraTranslateActivity.class).setup();
        CameraTranslateActivity activity = controller.get();
        idle(1000);
        activity.findViewById(R.id.btnObject).performClick();
        idle(2000);
        activity.findViewById(R.id.fabCamera).performClick();

        long end = System.currentTimeMillis() + 60_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            idle(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView origText = dialog.findViewById(R.id.origText);
        assertFalse(TextUtils.isEmpty(origText.getText()));
        // leaving the screen resets its static capture mode for the next test
        controller.pause().stop().destroy();
    }
}
