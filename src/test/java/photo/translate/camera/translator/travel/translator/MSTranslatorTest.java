package photo.translate.camera.translator.travel.translator;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import photo.translate.camera.translator.travel.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class MSTranslatorTest {

    /**
     * The language chooser sends a non-purchaser to the paywall unless the chosen
     * Language.getCode() is in this list, so the service's tags must come out in that form.
     */
    @Test
    public void languageListHasTheCodesTheChooserCompares() {
        Context context = RuntimeEnvironment.getApplication();
        String response = "{\"translation\":{\"en\":{\"name\":\"English\"},\"zh-Hans\":{\"name\":\"Chinese Simplified\"},"
                + "\"pt-PT\":{\"name\":\"Portuguese (Portugal)\"},\"tlh-Latn\":{\"name\":\"Klingon (Latin)\"}}}";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constants.SP_KEY_MSCLOUDLANGSLIST, response).commit();

        // ML Kit's tags where ML Kit knows the language, else the service's own tag
        assertEquals(Arrays.asList("en", "zh", "pt", "tlh-Latn"), MSTranslator.getLanguagesList(context));
    }
}
