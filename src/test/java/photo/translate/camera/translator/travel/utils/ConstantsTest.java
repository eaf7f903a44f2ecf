/*
 * Checks that Constants.getDipFromPixels divides pixels by display density: the xhdpi qualifier
 * gives density 2, so 100 px become 50 dp.
 */
package photo.translate.camera.translator.travel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsOnATwiceDenseDisplayAreHalfAsManyDips() {
        assertEquals(50f, Constants.getDipFromPixels(100f), 0.001f);
    }
}
