/*
 * Checks the live camera screen end to end. The fake camera feeds a drawn sign, and the line read
 * from it is translated into the shared translator cache and drawn on the overlay. The capture
 * button then saves the frame to history with the translation painted over the line. The frame's
 * path travels through the camera.image system property, which is set only around the run and
 * cleared in finally, so other tests get the default picture.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static host.Idle.idle;
import static host.Idle.query;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import host.FakeCamera;
import host.Pictures;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.translator.CTranslatorCache;
import photo.translate.camera.translator.travel.view.GraphicOverlay;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraXSourceLiveActivityTest {

    @Test
    public void liveLinesAreTranslatedAndTheFrameIsSavedToHistory() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);
        // the languages last chosen on this screen: English to Spanish
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pssl_ci_text", "en").putString("pstl_ci_text", "es").commit();

        // the camera shows a sign that fills the phone's screen (host/camera.png's edges fall
        // outside the portrait preview)
        File frame = Pictures.save(Pictures.draw(1080, 2400, Color.WHITE, 100, 180, new int[]{1200}, "Open every day"),
                new File(app.getCacheDir(), "sign.png"));
        // Must be set before startAndSave builds the screen, since the fake camera takes its frame
        // from this property.
        System.setProperty("camera.image", frame.getPath());
        try {
            startAndSave(app);
        } finally {
            // Runs even when an assertion fails, so no later test in the sandbox sees this sign.
            System.clearProperty("camera.image");
        }
    }

    private static void startAndSave(final Application app) throws Exception {
        CameraXSourceLiveActivity activity = Robolectric.buildActivity(CameraXSourceLiveActivity.class).setup().get();
        GraphicOverlay overlay = activity.findViewById(R.id.graphic_overlay);
        // One shared instance, so polling it sees what the screen's pipeline stores there.
        CTranslatorCache cache = CTranslatorCache.getInstance();
        long end = System.currentTimeMillis() + 60_000;
        // The key is the source and target codes, each followed by an underscore, then the
        // lowercased line; polled until a translation appears or 60 s pass.
        while (cache.getTranslatedText("en_es_open every day") == null && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertEquals("Abierto todos los días", cache.getTranslatedText("en_es_open every day"));
        // A non-empty graphics list shows the overlay drew the recognized line.
        assertFalse(overlay.getGraphics().isEmpty());

        activity.findViewById(R.id.fabCamera).performClick();
        end = System.currentTimeMillis() + 20_000;
        // Polls until the latest toast is the save message; any earlier toast does not end the
        // loop.
        while (!"Saved in history".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertEquals("Saved in history", ShadowToast.getTextOfLatestToast());

        // Takes the first entry returned, the one this test's capture wrote.
        HistoryEntry saved = query(new Callable<List<HistoryEntry>>() {
            @Override
            public List<HistoryEntry> call() {
                return HistoryDB.getInstance(app).historyDBDao().getAll_History();
            }
        }).get(0);
        // HE_FROM_CAMERA_LIVE marks the entry as saved from this screen, and to_lang carries the
        // chosen Spanish target.
        assertEquals(HistoryEntry.HE_FROM_CAMERA_LIVE, saved.getFrom_activity());
        assertEquals("es", saved.getTo_lang());

        // the saved picture has the translation drawn over the line: it differs from the camera's
        // frame inside the line's box
        Bitmap shot = BitmapFactory.decodeFile(Uri.parse(saved.getTranslated_uri()).getPath());
        Bitmap orig = BitmapFactory.decodeFile(Uri.parse(saved.getOrig_uri()).getPath());
        // Counts the pixels that differ across the full width of rows 1040 to 1259; more than 1000
        // changed means the translation was painted there.
        int changed = 0;
        for (int y = 1040; y < 1260; y++) {
            for (int x = 0; x < orig.getWidth(); x++) {
                if (shot.getPixel(x, y) != orig.getPixel(x, y)) changed++;
            }
        }
        assertTrue(changed > 1000);
    }
}
