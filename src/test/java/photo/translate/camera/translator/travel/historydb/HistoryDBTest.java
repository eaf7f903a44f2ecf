/*
 * Tests the Room history database through its DAO and through the two save paths that write to it.
 * The first test saves two entries with HistoryUtils and adds a detail row and a text row for the
 * newer one on the app's executor. It checks the list is newest first, then deletes the entry
 * together with its rows as MainActivity's long press does. The second test calls
 * DetectorEvents.addOrUpdateHistoryItem with no image URI and checks that both history callbacks
 * report the id of the stored entry. Both tests share the DAO field.
 */
package photo.translate.camera.translator.travel.historydb;

import static host.Idle.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import photo.translate.camera.translator.travel.events.DetectorEvents;
import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;

@RunWith(RobolectricTestRunner.class)
public class HistoryDBTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Getting the DAO runs no query, so it is allowed on the test thread; only the calls inside
     * call() need the executor.
     */
    private final HistoryDBDao dao = HistoryDB.getInstance(context).historyDBDao();

    @Test
    public void historyKeepsListsNewestFirstAndLongPressDeletesAnEntryWithItsRows() throws Exception {
        // Each save blocks until its id arrives, so the second save starts after the first is
        // stored.
        final String older = save("file:///older.png");
        final String newer = save("file:///newer.png");

        // Room refuses queries on the main thread, so the DAO runs on the app's executor as in the app.
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                HistoryDetails details = new HistoryDetails(newer);
                // The detail row is tagged with a line mode, and the lookup below filters on the
                // same mode string.
                details.setTxtCurrentLineMode("BY_PARAGRAPH");
                dao.insert_HistoryDetails(details);
                HistoryTextEntry textEntry = new HistoryTextEntry(newer, "en", "es");
                textEntry.setSourceText("Hello");
                textEntry.setTargetText("Hola");
                dao.insert_HistoryTextEntry(textEntry);

                // Two entries were saved and the newer one is expected at index 0, so
                // getAll_History returns the newest first.
                List<HistoryEntry> all = dao.getAll_History();
                assertEquals(2, all.size());
                assertEquals(newer, all.get(0).getDataID());
                assertEquals(older, all.get(1).getDataID());
                assertEquals(1, dao.getAll_HistoryDetails(newer, "BY_PARAGRAPH").size());
                assertEquals("Hola", dao.get_HistoryTextEntry(newer, "en", "es").getTargetText());

                // MainActivity's long press on the newer row
                HistoryEntry historyEntry = all.get(0);
                // Entry, details and text rows are removed by three separate calls, each keyed by
                // the entry's data id, in the same order as MainActivity's long press.
                dao.delete_HistoryEntry(historyEntry);
                dao.delete_AllHistoryDetails(historyEntry.getDataID());
                dao.delete_AllHistoryTextEntries(historyEntry.getDataID());

                assertNull(dao.get_History(newer));
                assertTrue(dao.getAll_HistoryDetails(newer, "BY_PARAGRAPH").isEmpty());
                assertNull(dao.get_HistoryTextEntry(newer, "en", "es"));
                // Only the older entry remains: 2 saved, 1 deleted.
                assertEquals(1, dao.getAll_History().size());
                return null;
            }
        });
        AsyncExecutorUtil.getInstance().getExecutor().execute(task);
        // get rethrows a failed assertion from the executor thread wrapped in an
        // ExecutionException, so failures there still fail the test. The 10 s limit keeps a
        // stalled executor from hanging it.
        task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void cameraScreenSaveWithoutAnImageUriReportsTheSavedEntrysId() throws Exception {
        // Capacity 2 holds the ids from both callbacks. The polls take them in arrival order, and
        // both are compared with the same id, so their order does not matter.
        final BlockingQueue<String> ids = new ArrayBlockingQueue<>(2);
        // The nulls leave out the image URI, which is the case this test covers; the activity is
        // built but never started.
        DetectorEvents events = new DetectorEvents(Robolectric.buildActivity(Activity.class).get(),
                "Text Recognition", null, null, null, HistoryEntry.HE_FROM_CAMERA, null);
        events.setHistoryEvents(new DetectorEvents.HistoryEvents() {
            @Override
            public void OnHistorySaved(String data_id) {
                ids.add(data_id);
            }

            @Override
            public DetectorEvents.HistoryExtInfo getExtInfo(String data_id) {
                ids.add(data_id);
                return null;
            }
        });
        events.addOrUpdateHistoryItem(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "en", "es");
        // poll returns null after 10 s without an id, and the matching assertEquals below then
        // fails.
        String extInfoID = ids.poll(10, TimeUnit.SECONDS);
        String savedID = ids.poll(10, TimeUnit.SECONDS);
        HistoryEntry saved = query(new Callable<HistoryEntry>() {
            @Override
            public HistoryEntry call() {
                // the newest entry, removed again, for the other case counts the history's entries
                HistoryEntry entry = dao.getAll_History().get(0);
                dao.delete_HistoryEntry(entry);
                return entry;
            }
        });
        assertEquals(saved.getDataID(), extInfoID);
        assertEquals(saved.getDataID(), savedID);
    }

    // Saves an entry the way the live screen does and returns the data id HistoryUtils reports.
    private String save(String imageUri) throws InterruptedException {
        // save blocks up to 10 s for the callback. onError puts "error" in the queue instead of an
        // id, so a failed save returns that string and a timeout returns null.
        final BlockingQueue<String> saved = new ArrayBlockingQueue<>(1);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // HE_FROM_CAMERA_LIVE tags the entry with the live-screen source, and the file URI is
        // stored as the entry's image.
        new HistoryUtils().addOrUpdateHistoryItem(context, bitmap, "en", "es", Uri.parse(imageUri),
                "Text Recognition", HistoryEntry.HE_FROM_CAMERA_LIVE, 4, 4, 0, 0, 4, 4,
                new HistoryUtils.HistoryUtilsEvents() {
                    @Override
                    public void onSaved(String dataID) {
                        saved.add(dataID);
                    }

                    @Override
                    public void onError() {
                        saved.add("error");
                    }
                });
        return saved.poll(10, TimeUnit.SECONDS);
    }
}
