/*
 * Answers purchase questions from the default shared preferences. One reads the stored product id.
 * The other checks per-SID purchased flags, keyed by the salted md5 of each SID listed in the
 * R.raw.sids config.
 */
package photo.translate.camera.translator.travel.sbp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.sidsp.SIDParser;
import photo.translate.camera.translator.travel.utils.CryptUtils;

public class PurchaseUtils {
    /**
     * Parsed from the config on first use and then reused for the life of the process.
     */
    private static List<SIDParser.SIDItem> currentSIDs;

    public static String getPurchasedSid(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no product id is stored.
        String productID = sharedPrefs.getString("productId", "");
        return productID;
    }

    public static boolean isAlreadyPurchasedSP(Context context) {

        boolean isPurchased = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (currentSIDs == null) {
            SIDParser sidParser = new SIDParser();
            currentSIDs = sidParser.parse(sidParser.getConfigJSON(context, R.raw.sids)).getSids();
        }
        // Stops at the first SID whose flag is true; an empty SID list leaves the result false.
        for (SIDParser.SIDItem sidItem : currentSIDs) {
            isPurchased = sharedPrefs.getBoolean(CryptUtils.salt_md5(sidItem.getSid(), CryptUtils.DEFAULT_SALT), false);
            if (isPurchased) break;
        }
        return isPurchased;
    }

    public static boolean isReadyForPurchase() {
        return true;
    }

    public static boolean isSubscription() {
        return true;
    }
}
