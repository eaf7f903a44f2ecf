package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import host.FakeCamera;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;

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

        CameraTranslateActivity camera = Robolectric.buildActivity(CameraTranslateActivity.class).setup().get();
        idle(1000);
        camera.findViewById(R.id.fabCamera).performClick();

        // the interstitial is shown and dismissed, then the paywall is opened for a result
        Intent paywall = null;
        long end = System.currentTimeMillis() + 30_000;
        while (paywall == null && System.currentTimeMillis() < end) {
            idle(20);
            ShadowActivity.IntentForResult next = shadowOf(camera).getNextStartedActivityForResult();
            // the screen's permission request comes first
            if (next != null && next.intent.getComponent() != null) paywall = next.intent;
        }
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        shadowOf(camera).receiveResult(paywall, Activity.RESULT_OK, new Intent());

        Intent open = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageTranslateActivity.class.getName(), open.getComponent().getClassName());
        ImageTranslateActivity result = Robolectric.buildActivity(ImageTranslateActivity.class, open).setup().get();
        ImageView preview = result.findViewById(R.id.preview);

        // the service saves the entry and its lines; the result screen then draws them
        List<HistoryEntry> entries = null;
        end = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < end) {
            idle(200);
            entries = query(new Callable<List<HistoryEntry>>() {
                @Override
                public List<HistoryEntry> call() {
                    return HistoryDB.getInstance(app).historyDBDao().getAll_History();
                }
            });
            if (!entries.isEmpty()) break;
        }
        assertEquals(1, entries.size());
        final HistoryEntry entry = entries.get(0);
        assertEquals("es", entry.getTo_lang());
        List<HistoryDetails> lines = query(new Callable<List<HistoryDetails>>() {
            @Override
            public List<HistoryDetails> call() {
                return HistoryDB.getInstance(app).historyDBDao().getAll_HistoryDetails(entry.getDataID(), "BY_LINE");
            }
        });
        StringBuilder spanish = new StringBuilder();
        for (HistoryDetails line : lines) {
            spanish.append(line.getTargetText()).append('\n');
        }
        assertTrue(spanish.toString(), spanish.toString().contains("diez"));

        // the picture shown is the dimmed photo with the translated lines written in white
        idle(1000);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        int white = 0;
        for (int pixel : pixels) {
            if (Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240) white++;
        }
        assertTrue(Color.red(shown.getPixel(10, 10)) < 0x90);
        assertTrue(white > 1000);
    }

    private static <T> T query(Callable<T> callable) throws Exception {
        return Executors.newSingleThreadExecutor().submit(callable).get(10, TimeUnit.SECONDS);
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }
}
