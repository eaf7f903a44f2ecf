package photo.translate.camera.translator.travel.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FontFitTextViewTest {

    @Test
    public void wrappedTextFillsTheHeight() {
        // at 68px the text breaks into five lines of 80px, which fill the 400px
        assertEquals(68f, fit(300, 400, "The quick brown fox jumps over the lazy dog"), 2f);
    }

    @Test
    public void aGlyphWiderThanTheViewTakesALine() throws Exception {
        // "W" is wider than 60px at 100px, and its one line fits the height; the fit runs on
        // another thread so that a fit that never ends fails the test
        assertEquals(100f, Executors.newSingleThreadExecutor()
                .submit(() -> fit(60, 400, "W")).get(30, TimeUnit.SECONDS), 0f);
    }

    /** The text size the view fits into its laid-out size. */
    private static float fit(int width, int height, String text) {
        FontFitTextView view = new FontFitTextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return view.getTextSize();
    }
}
