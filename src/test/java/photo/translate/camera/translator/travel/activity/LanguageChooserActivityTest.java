/*
 * Exercises the language chooser's recent and full lists, the paywall for a language the service
 * lacks, search, the picked result and the recent-language limit. The first test waits for the
 * service's language list to reach preferences, seeds four recent codes, then checks list sizes
 * before any clicks. It picks German from the recent list, expecting the paywall while the chooser
 * stays open, then searches for Spanish and expects the chooser to finish with the language. The
 * second test taps a row whose position the search has just removed and expects nothing to happen.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static host.Idle.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class LanguageChooserActivityTest {

    @Test
    public void searchAndPickReturnsTheLanguageAndKeepsFourRecent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the service's language list, which the app's start fetches once remote config has
        // answered with the cloud API on
        long end = System.currentTimeMillis() + 30_000;
        // Polls up to 30 s for the stored list; if it never arrives the loop simply ends and later
        // counts are checked against whatever CTranslator reports.
        while (prefs.getString(Constants.SP_KEY_MSCLOUDLANGSLIST, "").isEmpty() && System.currentTimeMillis() < end) {
            idle(50);
        }
        // four languages picked before
        prefs.edit().putStringSet("saved_langs", new HashSet<>(Arrays.asList("de", "it", "pt", "ru"))).commit();

        Intent intent = new Intent(app, LanguageChooserActivity.class)
                .putExtra("which_lang", 1).putExtra("current_lang", "en");
        LanguageChooserActivity activity = Robolectric.buildActivity(LanguageChooserActivity.class, intent).setup().get();
        RecyclerView recent = activity.findViewById(R.id.lvRecentlyLangs);
        RecyclerView all = activity.findViewById(R.id.lvAllLangs);
        // "Detect Language" and the four
        assertEquals(5, recent.getAdapter().getItemCount());
        // the languages that the translation service lists
        assertEquals(CTranslator.getAvailableLanguages(app, false).size(), all.getAdapter().getItemCount());

        // German, picked before, is not among the service's languages: a non-purchaser gets the paywall
        idle(500);
        // German is found by its shown name among the laid-out rows, so its position in the recent
        // list does not matter.
        for (int i = 0; i < recent.getChildCount(); i++) {
            if (((TextView) recent.getChildAt(i).findViewById(R.id.langName)).getText().toString().equals("German")) {
                recent.getChildAt(i).performClick();
            }
        }
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The chooser stays open behind the paywall instead of returning German.
        assertFalse(activity.isFinishing());

        search(activity, "span");
        // "span" narrows the full list to a single row, Spanish, which is the row clicked next.
        assertEquals(1, all.getAdapter().getItemCount());
        all.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // which_lang comes back as it was sent, and current_lang is now the picked code, not the
        // "en" passed in.
        assertEquals(1, result.getIntExtra("which_lang", 0));
        assertEquals("es", result.getStringExtra("current_lang"));

        // at most MAX_RECENT_COUNT recent languages are kept, the new one among them
        Set<String> saved = prefs.getStringSet("saved_langs", null);
        // Four saved codes plus "es" would be five; the size stays at MAX_RECENT_COUNT and
        // includes "es".
        assertEquals(LanguageChooserActivity.MAX_RECENT_COUNT, saved.size());
        assertTrue(saved.contains("es"));
    }

    @Test
    public void aTapOnARowTheSearchHasJustRemovedIsIgnored() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageChooserActivity.class)
                .putExtra("which_lang", 1).putExtra("current_lang", "en");
        LanguageChooserActivity activity = Robolectric.buildActivity(LanguageChooserActivity.class, intent).setup().get();
        RecyclerView all = activity.findViewById(R.id.lvAllLangs);
        idle(500);
        // The row is taken while the full list is shown, and setText is followed by the click with
        // no idle in between, so the click lands on a row the filter has already removed.
        View row = all.getChildAt(0);
        // tapped before the list lays out the search's result
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("no such language");
        row.performClick();
        assertFalse(activity.isFinishing());
    }

    private static void search(Activity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(text);
        // Advancing the main looper by 500 ms lets the search's filtering and the list's relayout
        // run before counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
