/*
 * Checks how PurchaseUtils decides from default preferences that a user has paid. It reads the
 * sids from the app's raw config and takes the last one, whose order is above 3. A true flag
 * stored under the sid itself is ignored. A true flag stored under CryptUtils.salt_md5 of the sid
 * with the default salt makes isAlreadyPurchasedSP return true.
 */
package photo.translate.camera.translator.travel.sbp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.sidsp.SIDParser;
import photo.translate.camera.translator.travel.utils.CryptUtils;

@RunWith(RobolectricTestRunner.class)
public class PurchaseUtilsTest {

    @Test
    public void unpaidUntilTheSaltedFlagOfAnySidIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        SIDParser sidParser = new SIDParser();
        List<SIDParser.SIDItem> sids = sidParser.parse(sidParser.getConfigJSON(context, R.raw.sids)).getSids();
        // The last sid is used, and its order above 3 is asserted, so the check covers a plan
        // beyond the three the paywall lists.
        SIDParser.SIDItem hidden = sids.get(sids.size() - 1);
        assertTrue(hidden.getOrder() > 3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // the plain id is not the flag
        prefs.edit().putBoolean(hidden.getSid(), true).commit();
        assertFalse(PurchaseUtils.isAlreadyPurchasedSP(context));

        // a plan no longer offered on the paywall still counts as bought
        prefs.edit().putBoolean(CryptUtils.salt_md5(hidden.getSid(), CryptUtils.DEFAULT_SALT), true).commit();
        assertTrue(PurchaseUtils.isAlreadyPurchasedSP(context));
    }
}
