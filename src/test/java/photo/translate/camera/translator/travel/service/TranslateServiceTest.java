/*
 * Runs TranslateService the way the camera screen would and checks what it stores in the history
 * database. translatePhoto draws a 720 by 1280 white image with two English lines, saves it as a
 * PNG and starts a translation with the cloud preference off or on. It waits on the main looper
 * for the first history event, then polls the DAO until two BY_LINE detail rows exist and returns
 * their Spanish texts sorted top to bottom. Native graphics mode makes the drawing produce real
 * pixels for text recognition to read. A third test saves history before any image and checks that
 * the reported id is stored.
 */
package photo.translate.camera.translator.travel.service;

import static host.Idle.config;
import static host.Idle.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import host.Pictures;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.view.GraphicOverlay;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateServiceTest {

    // apertium's eng-spa for "The cat is on the table." and "It sleeps all day long."
    private static final List<String> SPANISH = Arrays.asList("El gato es en la mesa.", "Duerme todo el día mucho tiempo.");

    @BeforeClass
    public static void startServers() throws Exception {
    }

    @Test
    public void onDeviceMLKitPathSavesTheSpanishLines() throws Exception {
        // Both paths are expected to give the same two lines in top-to-bottom order.
        assertEquals(SPANISH, translatePhoto(false));
    }

    @Test
    public void cloudEnabledMSPathSavesTheSpanishLines() throws Exception {
        assertEquals(SPANISH, translatePhoto(true));
    }

    @Test
    public void historySavedBeforeAnyImageReportsTheSavedEntrysId() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        TranslateService service = service(events);
        // A 4 by 4 blank bitmap is enough here, since only the save and its reported id are
        // checked.
        service.addOrUpdateHistoryItem(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "en", "es");
        final String dataID = await(events);
        // dataID doubles as the failure message, so a timeout shows "error: nothing saved" and an
        // onError shows its own message.
        assertNotNull(dataID, query(new Callable<HistoryEntry>() {
            @Override
            public HistoryEntry call() {
                return HistoryDB.getInstance(context).historyDBDao().get_History(dataID);
            }
        }));
    }

    /**
     * A photo with two English lines goes through the service as the camera screen sends it; returns
     * the target texts of the saved BY_LINE details, top to bottom.
     */
    private static List<String> translatePhoto(boolean cloudEnabled) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // what remote config stores, once the start's fetch has answered; unpaid users then use
        // ML Kit (false) or MSTranslator (true)
        config(context);
        // This flag is written after config, so it holds whatever config stored under that key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("RC_IS_CLOUDAPI_ENABLED", cloudEnabled).commit();
        // Source and target are also set on the shared CTranslator instance, matching the codes
        // passed to startTranslate.
        CTranslator.getInstance().setSourceLang(new CTranslator.Language("en"));
        CTranslator.getInstance().setTargetLang(new CTranslator.Language("es"));

        // The image is saved in the app's files directory and passed as a file URI string, as a
        // captured photo would be.
        File file = Pictures.save(Pictures.draw(720, 1280, Color.WHITE, 40, 40, new int[]{400, 500},
                "The cat is on the table.", "It sleeps all day long."), new File(context.getFilesDir(), "photo.png"));

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        TranslateService service = service(events);
        service.startTranslate(new GraphicOverlay(context, null), Uri.fromFile(file).toString(), "en", "es",
                720, 1280, HistoryEntry.HE_FROM_CAMERA, 0, 0, 720, 1280, 1);

        final String dataID = await(events);
        // An id beginning with "error" means onError fired or nothing was saved within 90 s.
        assertFalse(dataID, dataID.startsWith("error"));

        // the line details are written on the app's executor, the last ones maybe after the entry
        final List<String> targets = new ArrayList<>();
        // Polls every 50 ms for up to 30 s, rebuilding targets from scratch on each pass so a
        // partial read never leaves duplicates. If two rows never appear, the shorter list is
        // returned and the equals check fails.
        long end = System.currentTimeMillis() + 30_000;
        while (targets.size() < 2 && System.currentTimeMillis() < end) {
            List<HistoryDetails> saved = new ArrayList<>(query(new Callable<List<HistoryDetails>>() {
                @Override
                public List<HistoryDetails> call() {
                    return HistoryDB.getInstance(context).historyDBDao().getAll_HistoryDetails(dataID, "BY_LINE");
                }
            }));
            // rows come in the order the translations finished
            Collections.sort(saved, new Comparator<HistoryDetails>() {
                @Override
                public int compare(HistoryDetails a, HistoryDetails b) {
                    // Sorting by the top of each row's rectangle puts the first drawn line first,
                    // whatever order the rows were written in.
                    return Float.compare(a.getRectTop(), b.getRectTop());
                }
            });
            targets.clear();
            for (HistoryDetails details : saved) {
                // Every row must carry the target language, and this is checked on every pass.
                assertEquals("es", details.getTargetLang());
                targets.add(details.getTargetText());
            }
            Thread.sleep(50);
        }
        return targets;
    }

    /** A started service that adds each saved data id, or "error " and the message, to events. */
    private static TranslateService service(final List<String> events) {
        // setupService creates the service and runs onCreate; the listener is attached only
        // afterwards.
        TranslateService service = Robolectric.setupService(TranslateService.class);
        service.setTranslateServiceEvents(new TranslateService.TranslateServiceEvents() {
            @Override
            public void onError(String message) {
                events.add("error " + message);
            }

            @Override
            public void onHistorySaved(String dataID) {
                events.add(dataID);
            }
        });
        return service;
    }

    /** Runs the main looper until the first event or 90 s. */
    private static String await(List<String> events) throws InterruptedException {
        long end = System.currentTimeMillis() + 90_000;
        // Each pass idles the main looper so posted callbacks can add to events, then sleeps 20 ms
        // to let background threads progress. The list is synchronized because callbacks may add
        // to it from other threads.
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only the first event is returned; any later ones are ignored.
        return events.isEmpty() ? "error: nothing saved" : events.get(0);
    }
}
