/*
 * Draws two English sentences into a bitmap, feeds it to FB_TextRecognitionProcessor as a still
 * image and waits for the listener's first result. It then checks that the result holds one
 * element per line, each with its text, line mode, language, confidence and a box around where
 * that line was drawn.
 */
package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Pictures;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;

/**
 * Native graphics mode makes Robolectric really rasterize the drawn text, which gives the
 * recognizer pixels to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FB_TextRecognitionProcessorTest {

    @Test
    public void sentenceInAnImageComesBackAsItsLinesWithBoxes() throws Exception {
        Bitmap bitmap = Pictures.draw(900, 300, Color.WHITE, 48, 40, new int[]{100, 200},
                "The cat is on the table.", "It sleeps all day long.");

        final List<FB_Text> results = new ArrayList<>();
        FB_TextRecognitionProcessor processor = new FB_TextRecognitionProcessor(RuntimeEnvironment.getApplication());
        processor.setStillImage(true);
        processor.setTextDetectorListener(new VisionProcessorBase.TextDetectorListener() {
            @Override
            public void OnTextDetected(FB_Text result) {
                results.add(result);
            }
        });
        processor.processBitmap(bitmap, null);

        // Robolectric's main looper runs posted tasks only when idled, so the loop keeps idling it
        // until a result arrives or 60 seconds pass.
        long end = System.currentTimeMillis() + 60_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // If the wait timed out with no result, get(0) throws here and fails the test.
        List<FB_Text.Element> lines = results.get(0).getElements();
        assertEquals(2, lines.size());
        assertEquals("The cat is on the table.", lines.get(0).getText());
        assertEquals("It sleeps all day long.", lines.get(1).getText());
        assertEquals("BY_LINE", lines.get(0).getTxtLineMode());
        assertEquals("en", lines.get(0).getRecognizedLanguageCode());
        // each box holds its line: baseline 100 (text above it) and baseline 200
        Rect first = lines.get(0).getBoundingBox();
        Rect second = lines.get(1).getBoundingBox();
        assertTrue(first.toString(), first.left >= 30 && first.left <= 50 && first.top > 50 && first.top < 100 && first.right > 400);
        // The bottom may reach 15 px below baseline 200, which leaves room for the descenders of
        // p, y and g.
        assertTrue(second.toString(), second.top > 150 && second.top < 200 && second.bottom <= 215);
        assertTrue(lines.get(0).getConfidence() > 0.5f);
    }
}
