/*
 * Checks that CloudTranslator.translateList translates a batch into Spanish while detecting each
 * source language. It should return one result per input, in input order, each with its translated
 * text and detected language. The answer comes through a callback, so the test waits on a latch
 * before asserting.
 */
package photo.translate.camera.translator.travel.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class CloudTranslatorTest {

    @BeforeClass
    public static void startServers() throws Exception {
    }

    @Test
    public void translateListKeepsSizeAndOrderAndReportsDetectedLanguage() throws Exception {
        // An English sentence, an already-Spanish one and another English one, so both order and
        // per-item detection show in the results.
        List<String> source = Arrays.asList("The cat is black", "Buenos días", "Good morning");
        final List<CloudTranslator.TranslatedTextObject> result = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        // und is the BCP 47 tag for an undetermined language, so the service is asked to detect
        // each source.
        CloudTranslator.translateList(RuntimeEnvironment.getApplication(), source, "und", "es", new CloudTranslator.CloudTranslatorEvents() {
            @Override
            public void OnCompleteTranslate(List<String> sourceList, List<CloudTranslator.TranslatedTextObject> translatedList) {
                result.addAll(translatedList);
                done.countDown();
            }

            @Override
            public void OnErrorTranslate() {
                // Counting down on error as well lets await return at once, so the size check
                // fails instead of the test sitting out the timeout.
                done.countDown();
            }
        });

        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(3, result.size());
        assertEquals("El gato es negro", result.get(0).translatedText);
        assertEquals("Buenos días", result.get(1).translatedText);
        assertEquals("Buenos días", result.get(2).translatedText);
        assertEquals(Arrays.asList("en", "es", "en"), Arrays.asList(result.get(0).detectedLanguage,
                result.get(1).detectedLanguage, result.get(2).detectedLanguage));
    }
}
