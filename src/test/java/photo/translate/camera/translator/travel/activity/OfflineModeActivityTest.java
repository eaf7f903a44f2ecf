/*
 * Checks downloading offline languages on the offline mode screen. English must already be in the
 * downloaded list, Spanish must move from the full list to the downloaded one, and Georgian must
 * fail to download and stay in the full list. tapDownload searches for a language and taps the
 * download icon on the first row, and names reads the visible rows' language names.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static host.Idle.idle;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.R;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeActivityTest {

    @Test
    public void spanishDownloadsIntoTheDownloadedListAndGeorgianStaysOut() throws Exception {
        OfflineModeActivity activity = Robolectric.buildActivity(OfflineModeActivity.class).setup().get();
        RecyclerView all = activity.findViewById(R.id.lvAllLangs);
        RecyclerView downloaded = activity.findViewById(R.id.lvDownloadedLangs);
        idle(500);
        // English, ML Kit's pivot, is always there
        assertTrue(names(downloaded).contains("English"));

        // installed engine: English-Spanish
        tapDownload(activity, "Spanish");
        // Waits up to 10 s, since the Spanish download finishes asynchronously.
        long end = System.currentTimeMillis() + 10_000;
        while (!names(downloaded).contains("Spanish") && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertTrue(names(downloaded).contains("Spanish"));
        // Once downloaded, Spanish is removed from the full list.
        assertFalse(names(all).contains("Spanish"));
        // searched again, the downloaded language is not offered again
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("Span");
        idle(500);
        // Searching "Span" again must still leave Spanish out of the full list.
        assertFalse(names(all).contains("Spanish"));

        // no installed engine serves Georgian: its download fails and it stays to be downloaded
        tapDownload(activity, "Georgian");
        // A fixed idle is enough here because a failed download is expected to change neither
        // list.
        idle(1000);
        assertFalse(names(downloaded).contains("Georgian"));
        assertTrue(names(all).contains("Georgian"));
    }

    /** Searches for the language and taps its download icon. */
    private static void tapDownload(Activity activity, String name) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(name);
        idle(500);
        RecyclerView all = activity.findViewById(R.id.lvAllLangs);
        // The first row must be the searched language, so the icon tapped next belongs to it and
        // not to another match.
        assertEquals(name, ((TextView) all.getChildAt(0).findViewById(R.id.langName)).getText().toString());
        all.getChildAt(0).findViewById(R.id.langIcon).performClick();
    }

    /** The language names a list shows. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only rows currently laid out as children are read, so a language the list has scrolled
        // past is not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.langName)).getText().toString());
        }
        return names;
    }
}
