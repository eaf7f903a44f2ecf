/*
 * Checks the history list on the main screen and the adapter's preview loading. The first test
 * saves two live frames through HistoryUtils, blue for German and red for French. It then expects
 * French first, a tap opening HistoryLiveActivity with the red frame, and a long press removing
 * German from both the list and the database. The second test uses SlowFirstLoadActivity to hold
 * back the first preview load while one view holder is rebound to a second entry, and checks that
 * the late first load does not replace the second preview. save, entries and wrapper build and
 * read entries for both tests.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static host.Idle.idle;
import static host.Idle.query;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.adapter.HistoryAdapterAd;
import photo.translate.camera.translator.travel.adapter.HistoryItemWrapper;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.historydb.HistoryUtils;
import photo.translate.camera.translator.travel.view.TouchImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityHistoryTest {

    @Test
    public void historyListsNewestFirstOpensAnItemAndDeletesOnLongPress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the app's manifest requests is granted, so the main screen does not
        // stop at a permission request.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // two live frames saved as the live screen saves them: to German, then to French
        save(app, "de", Color.BLUE);
        save(app, "fr", Color.RED);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.historyListView);
        // The expected count comes from the database, so entries left there beforehand are counted
        // too.
        int count = entries(app).size();
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s for the adapter to hold every entry and for at least two rows to be
        // laid out, since both rows are read below.
        while ((list.getAdapter().getItemCount() < count || list.getChildCount() < 2) && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals("French", ((TextView) list.getChildAt(0).findViewById(R.id.toLang)).getText().toString());
        assertEquals("German", ((TextView) list.getChildAt(1).findViewById(R.id.toLang)).getText().toString());

        // a tap opens the saved translated picture
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryLiveActivity.class.getName(), open.getComponent().getClassName());
        HistoryLiveActivity live = Robolectric.buildActivity(HistoryLiveActivity.class, open).setup().get();
        idle(500);
        TouchImageView preview = live.findViewById(R.id.preview);
        assertNotNull(preview.getDrawable());
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The centre pixel being red shows that the tapped row opened the French frame, not the
        // German one.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // a long press removes the German one from the list and the database
        String german = entries(app).get(1);
        list.getChildAt(1).performLongClick();
        idle(500);
        // The adapter drops the row as soon as the long press has been handled.
        assertEquals(count - 1, list.getAdapter().getItemCount());
        end = System.currentTimeMillis() + 10_000;
        // Plain sleeps, not idle, are used here, so the database delete has to finish without the
        // main looper being run.
        while (entries(app).contains(german) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(entries(app).contains(german));
        assertEquals(count - 1, entries(app).size());
    }

    @Test
    public void aRecycledRowKeepsItsPreviewWhenTheEarlierEntrysLoadEndsLater() throws Exception {
        // Both positions are bound to the same holder, as a recycled row would be, so both loads
        // target the same ImageView.
        SlowFirstLoadActivity activity = Robolectric.buildActivity(SlowFirstLoadActivity.class).setup().get();
        HistoryAdapterAd adapter = new HistoryAdapterAd(activity, null);
        adapter.addAll(Arrays.asList(wrapper("file:///first.png"), wrapper("file:///second.png")));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), HistoryItemWrapper.TYPE_NORMAL);
        ImageView preview = holder.itemView.findViewById(R.id.imgPreview);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // During this idle only the second load can finish, because the first is held at
        // getContentResolver.
        idle(300);
        Drawable second = preview.getDrawable();
        assertNotNull(second);
        activity.firstLoad.countDown();
        idle(300);
        // The first load is released only now; assertSame proves its late result did not overwrite
        // the second entry's drawable.
        assertSame(second, preview.getDrawable());
    }

    /** Hands the first preview load its content resolver only when the test lets it, as a slow picture. */
    public static class SlowFirstLoadActivity extends Activity {
        /**
         * The latch releases the held first load, and loads counts the getContentResolver calls
         * made off the main thread.
         */
        final CountDownLatch firstLoad = new CountDownLatch(1);
        final AtomicInteger loads = new AtomicInteger();

        @Override
        public ContentResolver getContentResolver() {
            // A null looper marks a call from a thread with no looper; because of the
            // short-circuit, only such calls are counted, and only the first of them waits, for at
            // most 10 s.
            if (Looper.myLooper() == null && loads.getAndIncrement() == 0) {
                try {
                    firstLoad.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the loading thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
            return super.getContentResolver();
        }
    }

    private static HistoryItemWrapper wrapper(String preview) {
        // The same uri string is passed to the constructor and used as the translated preview uri
        // the adapter loads.
        HistoryEntry entry = new HistoryEntry(preview);
        entry.setCreateDate(new Date());
        entry.setFrom_lang("en");
        entry.setTo_lang("de");
        entry.setPreview_translated_uri(preview);
        return new HistoryItemWrapper(entry);
    }

    private static void save(Application app, String to, int color) throws Exception {
        // A 360 by 800 frame filled with one colour, so a single pixel later identifies which
        // entry is shown.
        Bitmap frame = Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        final List<String> saved = new ArrayList<>();
        // Each callback adds to saved, so an error is recorded as the string "error" instead of
        // passing unnoticed.
        new HistoryUtils().addOrUpdateHistoryItem(app, frame, "en", to, null, "Text Recognition",
                HistoryEntry.HE_FROM_CAMERA_LIVE, 360, 800, 1, 1, 360, 800, new HistoryUtils.HistoryUtilsEvents() {
                    @Override
                    public void onSaved(String dataID) {
                        saved.add(dataID);
                    }

                    @Override
                    public void onError() {
                        saved.add("error");
                    }
                });
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s for a callback; exactly one callback and no error means the entry was
        // stored.
        while (saved.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, saved.size());
        assertFalse(saved.contains("error"));
    }

    /** The data ids of the stored entries, newest first. */
    private static List<String> entries(final Application app) throws Exception {
        // The ids follow getAll_History's order, which the first test relies on being newest
        // first.
        return query(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> ids = new ArrayList<>();
                for (HistoryEntry entry : HistoryDB.getInstance(app).historyDBDao().getAll_History()) {
                    ids.add(entry.getDataID());
                }
                return ids;
            }
        });
    }
}
