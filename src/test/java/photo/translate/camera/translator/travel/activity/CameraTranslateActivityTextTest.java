/*
 * Drives the camera screen's text capture with the fake camera. In the first test, a
 * non-purchaser's capture passes an interstitial and the paywall, then opens the result screen;
 * the bound translate service saves the lines, and the result picture draws them. In the second
 * test, a script is picked in the screen's popup, and the service's recognizer and its currentLO
 * field are checked against that choice. Both tests poll the main looper against real-time
 * deadlines and destroy the screen at the end; the service is reached through its binder and its
 * private fields through reflection.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static host.Idle.config;
import static host.Idle.idle;
import static host.Idle.query;
import static host.Idle.popupList;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import java.lang.reflect.Field;
import photo.translate.camera.translator.travel.service.TranslateService;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.TextRecognitionProcessor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.FakeCamera;
import host.Pictures;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTranslateActivityTextTest {

    @Test
    public void textCaptureOfNonPurchaserGoesThroughPaywallToTheTranslatedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);
        // the camera screen's text languages, as its chooser stores them
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pssl_ci_text", "en").putString("pstl_ci_text", "es").commit();

        ActivityController<CameraTranslateActivity> controller = Robolectric.buildActivity(CameraTranslateActivity.class).setup();
        CameraTranslateActivity camera = controller.get();
        idle(1000);
        // the phone's front lens: the switch shows no error toast, and the capture goes on with it
        camera.findViewById(R.id.btnCameraSwitch).performClick();
        idle(500);
        // A null latest toast means nothing was shown; any toast at all, even one unrelated to the
        // switch, would fail this.
        assertNull(ShadowToast.getTextOfLatestToast());
        camera.findViewById(R.id.fabCamera).performClick();

        // the interstitial is shown and dismissed, then the paywall is opened for a result
        Intent paywall = null;
        long end = System.currentTimeMillis() + 30_000;
        // Polls in 20 ms steps for up to 30 s, taking one started-for-result intent each round.
        while (paywall == null && System.currentTimeMillis() < end) {
            idle(20);
            ShadowActivity.IntentForResult next = shadowOf(camera).getNextStartedActivityForResult();
            // the screen's permission request comes first
            if (next != null && next.intent.getComponent() != null) paywall = next.intent;
        }
        // The first intent with a component must be the paywall, not the result screen.
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        // Answering the paywall with RESULT_OK lets the capture go on to a plain startActivity of
        // the result screen.
        shadowOf(camera).receiveResult(paywall, Activity.RESULT_OK, new Intent());

        Intent open = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageTranslateActivity.class.getName(), open.getComponent().getClassName());
        // The result screen is built from the exact intent the camera screen sent, so it receives
        // that intent's extras.
        ImageTranslateActivity result = Robolectric.buildActivity(ImageTranslateActivity.class, open).setup().get();
        ImageView preview = result.findViewById(R.id.preview);

        // the service saves the entry and its lines; the result screen then draws them
        final TranslateService service = bindService(app);
        String spanish = "";
        end = System.currentTimeMillis() + 90_000;
        // Loops until the joined lines contain "diez" or 90 s pass; the id is read again each
        // round because it may still be unset early on.
        while (!spanish.contains("diez") && System.currentTimeMillis() < end) {
            idle(200);
            final String dataID = service.getDataID();
            spanish = query(new Callable<String>() {
                @Override
                public String call() {
                    StringBuilder text = new StringBuilder();
                    // The entry's BY_LINE rows, each turned into "lang: lowercased text", so "es:
                    // " shows the target language was stored with the line.
                    for (HistoryDetails line : HistoryDB.getInstance(app).historyDBDao().getAll_HistoryDetails(dataID, "BY_LINE")) {
                        text.append(line.getTargetLang()).append(": ").append(line.getTargetText().toLowerCase()).append('\n');
                    }
                    return text.toString();
                }
            });
        }
        // Passing the text as the message shows what was read if the check fails.
        assertTrue(spanish, spanish.contains("es: ") && spanish.contains("diez"));

        // the picture shown is the dimmed photo with the translated lines written in white
        idle(1000);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The red channel at (10,10) must be below 0x90, so that corner is darker than the light
        // photo.
        assertTrue(Color.red(shown.getPixel(10, 10)) < 0x90);
        // More than 1000 white pixels, as counted by host.Pictures, stand for the written lines.
        assertTrue(Pictures.whitePixels(shown) > 1000);
        // Tearing the screen down here matters to the other test in this class, which shares the
        // screen's static state.
        controller.pause().stop().destroy();
    }

    @Test
    public void chosenScriptReachesTheOnDeviceRecognizer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);
        // remote config (once the start's fetch has answered) turns the cloud off for
        // non-purchasers: only ML Kit is left
        config(app);
        // Written after config(app) has returned, so the fetch's stored values cannot overwrite
        // this false flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("RC_IS_CLOUDAPI_ENABLED", false)
                .putString("pssl_ci_text", "en").putString("pstl_ci_text", "es").commit();
        // Bound before the screen is built, so the capture's entry id can be polled from the
        // start.
        TranslateService service = bindService(app);

        ActivityController<CameraTranslateActivity> controller = Robolectric.buildActivity(CameraTranslateActivity.class).setup();
        CameraTranslateActivity camera = controller.get();
        idle(1000);
        View script = camera.findViewById(R.id.btnCurrentLO);
        assertEquals(View.VISIBLE, script.getVisibility());
        script.performClick();
        idle(200);
        // the popup's list: tap "Latin and Chinese"
        ListView list = popupList();
        // Index 1 of the popup's adapter must be this item; performItemClick then passes position
        // 1 and its id.
        assertEquals("Latin and Chinese", ((MenuItem) list.getAdapter().getItem(1)).getTitle().toString());
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        idle(200);
        // The pick is stored as 2 and read back through PreferenceUtils.
        assertEquals(2, PreferenceUtils.getCurrentLO(app));

        camera.findViewById(R.id.fabCamera).performClick();
        long end = System.currentTimeMillis() + 60_000;
        // An empty id means no capture has been processed yet; polls in 200 ms steps for up to 60
        // s.
        while (TextUtils.isEmpty(service.getDataID()) && System.currentTimeMillis() < end) {
            idle(200);
        }
        // the photo was read by the on-device recognizer made for the chosen script
        assertFalse(TextUtils.isEmpty(service.getDataID()));
        // Reads the private imageProcessor field by reflection; its class must equal
        // TextRecognitionProcessor exactly, so a subclass would fail.
        assertEquals(TextRecognitionProcessor.class, field(service, "imageProcessor").getClass());
        // The service's own currentLO must match the stored choice.
        assertEquals(2, field(service, "currentLO"));
        // leaving the screen resets its static capture mode for the next test
        controller.pause().stop().destroy();
    }

    /** The app's translate service, as the screens bind it. */
    private static TranslateService bindService(Application app) throws InterruptedException {
        // A one-slot array lets the anonymous connection hand the service out; the slot is still
        // null if the bind has not connected after the 100 ms idle.
        final TranslateService[] service = new TranslateService[1];
        app.bindService(new Intent(app, TranslateService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((TranslateService.TranslateServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Connection callbacks arrive on the main looper, so it is advanced before the slot is
        // read.
        idle(100);
        return service[0];
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
