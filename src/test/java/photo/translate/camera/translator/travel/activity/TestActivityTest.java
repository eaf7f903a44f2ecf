/*
 * Checks the translation test screen end to end. It picks English and Spanish in the two spinners,
 * presses the translate button once with empty input and once with a sentence, then waits for both
 * result views to fill. Both results arrive asynchronously, so the test polls the views rather
 * than idling for a fixed time.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static host.Idle.idle;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.translator.CTranslator;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void typedTextIsTranslatedByRimediaAndCloud() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        idle(200);
        select(activity.findViewById(R.id.sourceLang), "en");
        select(activity.findViewById(R.id.targetLang), "es");
        // nothing typed: nothing to translate, and the button stays for the next try
        activity.findViewById(R.id.btnSwitchLang).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSwitchLang).getVisibility());
        ((EditText) activity.findViewById(R.id.sourceText)).setText("The cat is on the table.");
        activity.findViewById(R.id.btnSwitchLang).performClick();

        TextView rimedia = activity.findViewById(R.id.targetText);
        TextView google = activity.findViewById(R.id.targetTextGoogle);
        // Polls every 100 ms for up to 30 s until both views have text. If either view stays
        // empty, the loop ends by timeout and the startsWith checks fail, showing the actual text
        // as the message.
        long end = System.currentTimeMillis() + 30_000;
        while ((rimedia.getText().length() == 0 || google.getText().length() == 0) && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertTrue(rimedia.getText().toString(), rimedia.getText().toString().startsWith("Translate from Rimedia API: El gato"));
        assertTrue(google.getText().toString(), google.getText().toString().startsWith("Translate from Google: El gato"));
    }

    /** Picks the language with this code in the spinner, as the user would. */
    private static void select(Spinner spinner, String code) throws InterruptedException {
        // Compares every position's language code without stopping at a match. With duplicate
        // codes the last match is selected, and with no match the selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((CTranslator.Language) spinner.getItemAtPosition(i)).getCode().equals(code)) {
                spinner.setSelection(i);
            }
        }
        // The 200 ms idle lets the spinner's selection listener run before the next step.
        idle(200);
    }
}
