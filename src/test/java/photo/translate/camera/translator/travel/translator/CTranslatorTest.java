/*
 * Tests CTranslator's language models, translation and language identification, all of which
 * report through callbacks; the tests drive the main looper so posted callbacks run. awaitSize
 * idles that looper until a result list reaches a given size or 60 s pass. into adapts a list to
 * TranslateEvents by adding each text result, or "error". The first test downloads Spanish and
 * Georgian and checks each gets exactly one outcome and that English and Spanish are then listed
 * as downloaded. It then checks that translateFT gives Spanish text while an English to Georgian
 * request fails. The second test checks identifyLang returns en and es for one sentence in each
 * language.
 */
package photo.translate.camera.translator.travel.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CTranslatorTest {

    /** Runs the main looper until the list has n entries or 60 s have passed. */
    private static void awaitSize(List<String> list, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (list.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle after the wait lets any callback already posted run, so an extra result
        // shows up in the size checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CTranslator.TranslateEvents into(final List<String> results) {
        return new CTranslator.TranslateEvents() {
            @Override
            public void onCompleteTranslate(String translatedText) {
                results.add(translatedText);
            }

            @Override
            public void onCompleteTranslate(TranslatedObject translatedObject) {
            }

            @Override
            public void onErrorTranslate() {
                results.add("error");
            }
        };
    }

    @Test
    public void spanishModelDownloadsAndTranslatesWhileALanguageWithNoEngineFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> downloads = new ArrayList<>();
        CTranslator.ModelManagerDLEvents2 events = new CTranslator.ModelManagerDLEvents2() {
            @Override
            public void OnCompleteDownload(CTranslator.Language language) {
                downloads.add("done " + language.getCode());
            }

            @Override
            public void OnFailureDownload(CTranslator.Language language, Exception e) {
                downloads.add("failed " + language.getCode());
            }
        };
        // apertium-eng-spa is installed; no installed pair serves Georgian
        CTranslator.downloadLanguage(context, true, new CTranslator.Language("es"), events);
        CTranslator.downloadLanguage(context, true, new CTranslator.Language("ka"), events);
        awaitSize(downloads, 2);
        // a failed download must not also be reported as done
        assertEquals(new HashSet<>(Arrays.asList("done es", "failed ka")), new HashSet<>(downloads));
        // The size check catches a duplicate the set would hide, such as "done es" reported twice.
        assertEquals(2, downloads.size());

        final List<String> downloaded = new ArrayList<>();
        CTranslator.getDownloadedLanguages(new CTranslator.ModelManagerDLEvents() {
            @Override
            public void OnGetDownloadedList(List<CTranslator.Language> languageList) {
                for (CTranslator.Language language : languageList) downloaded.add(language.getCode());
            }
        });
        awaitSize(downloaded, 2);
        // English is listed alongside Spanish, though only Spanish was requested.
        assertEquals(new HashSet<>(Arrays.asList("en", "es")), new HashSet<>(downloaded));

        List<String> spanish = new ArrayList<>();
        CTranslator.getInstance().translateFT("The cat is on the table.", "en", "es", into(spanish));
        awaitSize(spanish, 1);
        // Exactly one result is expected; a translation reported twice would make the size 2.
        assertEquals(1, spanish.size());
        assertTrue(spanish.get(0), spanish.get(0).startsWith("El gato") && spanish.get(0).contains("mesa"));

        List<String> georgian = new ArrayList<>();
        CTranslator.getInstance().translateFT("The cat is on the table.", "en", "ka", into(georgian));
        awaitSize(georgian, 1);
        // Georgian gives exactly one "error" and no text.
        assertEquals(Arrays.asList("error"), georgian);
    }

    @Test
    public void identifiesEnglishAndSpanish() throws Exception {
        final List<String> languages = new ArrayList<>();
        CTranslator.IdentifyLangEvents events = new CTranslator.IdentifyLangEvents() {
            @Override
            public void OnIdentifySuccess(String languageCode) {
                languages.add(languageCode);
            }

            @Override
            public void OnIdentifyFail() {
                languages.add("fail");
            }
        };
        // The sentences run one at a time, each awaited before the next, so the list order matches
        // the call order.
        CTranslator.getInstance().identifyLang("The weather is lovely today and we are going to the beach.", events);
        awaitSize(languages, 1);
        CTranslator.getInstance().identifyLang("Hoy hace buen tiempo y vamos a la playa con los niños.", events);
        awaitSize(languages, 2);
        assertEquals(Arrays.asList("en", "es"), languages);
    }
}
