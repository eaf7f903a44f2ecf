/*
 * Drives the copy-text screen on a saved photo translation. The screen joins the entry's paragraph
 * rows, swaps languages, copies and shares, and picks new languages through the chooser, which
 * translates the text and saves a row for the new pair. The entry and its two rows are inserted
 * before the screen is built, because the screen looks them up at setup by the KEY_DATA_ID and
 * KEY_SELECTED_MODE extras. Each language pick is followed by awaitText, which polls the database
 * for the pair's row.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static host.Idle.idle;
import static host.Idle.query;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.historydb.HistoryTextEntry;
import photo.translate.camera.translator.travel.translator.CTranslator;

@RunWith(RobolectricTestRunner.class)
public class CopyTextActivityTest {

    @Test
    public void copyShareChooseSourceAndSwap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a saved photo translation with the source on auto-detect, the camera screen's default
        final HistoryEntry entry = new HistoryEntry("file:///photo.png");
        entry.setTranslated_uri("file:///tr.png");
        // "und" is the auto-detect source; the first swap below checks how the screen handles it.
        entry.setFrom_lang("und");
        entry.setTo_lang("es");
        // Both rows carry the entry's data id and the BY_PARAGRAPH mode, which matches the mode
        // the intent asks for.
        final HistoryDetails details = new HistoryDetails(entry.getDataID());
        details.setTxtCurrentLineMode("BY_PARAGRAPH");
        details.setSourceText("The cat is on the table.");
        details.setTargetText("El gato es en la mesa.");
        final HistoryDetails second = new HistoryDetails(entry.getDataID());
        second.setTxtCurrentLineMode("BY_PARAGRAPH");
        second.setSourceText("The dog sleeps.");
        second.setTargetText("El perro duerme.");
        // All three inserts run through query, the helper this file uses for every DAO call.
        query(new Callable<Void>() {
            @Override
            public Void call() {
                HistoryDB.getInstance(app).historyDBDao().insert_HistoryEntry(entry);
                HistoryDB.getInstance(app).historyDBDao().insert_HistoryDetails(details);
                HistoryDB.getInstance(app).historyDBDao().insert_HistoryDetails(second);
                return null;
            }
        });

        Intent intent = new Intent(app, CopyTextActivity.class)
                .putExtra("KEY_DATA_ID", entry.getDataID()).putExtra("KEY_SELECTED_MODE", "BY_PARAGRAPH");
        CopyTextActivity activity = Robolectric.buildActivity(CopyTextActivity.class, intent).setup().get();
        idle(500);
        TextView sourceText = activity.findViewById(R.id.sourceText);
        TextView targetText = activity.findViewById(R.id.targetText);
        TextView sourceLang = activity.findViewById(R.id.sourceLang);
        TextView targetLang = activity.findViewById(R.id.targetLang);
        // The rows appear joined by a newline in insert order; trim drops any trailing separator.
        assertEquals("The cat is on the table.\nThe dog sleeps.", sourceText.getText().toString().trim());
        assertEquals("El gato es en la mesa.\nEl perro duerme.", targetText.getText().toString().trim());

        // swap with the source on detection: English becomes the target, the texts change places;
        // swapping back leaves English as the source
        activity.findViewById(R.id.btnSwitchLang).performClick();
        // With the source on detection, the swap shows Spanish as the source and English as the
        // target, and the source text moves into the target view.
        assertEquals(new CTranslator.Language("es").getDisplayName(), sourceLang.getText().toString());
        assertEquals(new CTranslator.Language("en").getDisplayName(), targetLang.getText().toString());
        assertEquals("The cat is on the table.\nThe dog sleeps.", targetText.getText().toString().trim());
        activity.findViewById(R.id.btnSwitchLang).performClick();

        // copy the translation, share the source
        activity.findViewById(R.id.btnTransCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must equal whatever the target view shows, not a fixed string.
        assertEquals(targetText.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btnOrigShare).performClick();
        // The started activity is a chooser; the ACTION_SEND intent sits inside its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(sourceText.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        // choosing English as the source translates English into the entry's Spanish
        sourceLang.performClick();
        // Clicking the source label starts LanguageChooserActivity for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LanguageChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // which_lang 0 goes with the source-label click here and 1 with the target-label click
        // below; current_lang is the picked code.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("which_lang", 0).putExtra("current_lang", "en"));
        // The screen translates en to es and saves the row; awaitText returns that row, or null
        // after 30 s.
        HistoryTextEntry spanish = awaitText(entry.getDataID(), "en", "es");
        assertNotNull(spanish);
        // The shown target equals the saved row's text, so the view and the database agree.
        assertEquals(spanish.getTargetText(), targetText.getText().toString());

        // swap: the languages and the texts change places, and the next choice goes the new way
        activity.findViewById(R.id.btnSwitchLang).performClick();
        assertEquals(new CTranslator.Language("es").getDisplayName(), sourceLang.getText().toString());
        assertEquals(new CTranslator.Language("en").getDisplayName(), targetLang.getText().toString());
        // After this swap, the Spanish translation sits in the source view.
        assertEquals(spanish.getTargetText(), sourceText.getText().toString());
        targetLang.performClick();
        // English picked for the target side now asks for es to en, because the swap reversed the
        // direction.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("which_lang", 1).putExtra("current_lang", "en"));
        assertNotNull(awaitText(entry.getDataID(), "es", "en"));
    }

    /** The stored text for the pair, once the screen has translated and saved it (or null). */
    private static HistoryTextEntry awaitText(final String dataID, final String from, final String to) throws Exception {
        // Up to 30 s of real time, polled every 200 ms, with each round reading the pair through
        // query.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            idle(200);
            HistoryTextEntry text = query(new Callable<HistoryTextEntry>() {
                @Override
                public HistoryTextEntry call() {
                    return HistoryDB.getInstance(RuntimeEnvironment.getApplication()).historyDBDao().get_HistoryTextEntry(dataID, from, to);
                }
            });
            // Once the row is found, one more 200 ms idle lets posted UI updates run before the
            // caller reads the views.
            if (text != null) {
                idle(200);
                return text;
            }
        }
        // null only on timeout; both callers assert that the result is not null.
        return null;
    }
}
