/*
 * Decides from purchase state, network state and a remote configuration flag whether on-device ML
 * Kit translation is the only option. Purchasers lose cloud translation only when offline, while
 * others also lose it when the remote flag is off.
 */
package photo.translate.camera.translator.travel.translator;

import android.content.Context;

import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;
import photo.translate.camera.translator.travel.utils.TrUtils;

public class TranslatorUtils {

    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_PURCHASED = 1;

    /**
     * Examples: purchased and offline gives true; not purchased, flag on and online gives false;
     * not purchased with the flag off gives true even when online. The remote flag is never read
     * for purchasers.
     */
    public static boolean isOnlyMLKITAvailable(Context context) {
        boolean isOnlyMLKITAvailable;

        if (PurchaseUtils.isAlreadyPurchasedSP(context)) {
            // purchased: only ML Kit when there is no network
            isOnlyMLKITAvailable = !TrUtils.isNetworkAvailable(context);

        } else {
            // not purchased: cloud translation also depends on remote config
            isOnlyMLKITAvailable = !RemoteConfigUnit.getIsCloudAPIEnabled(context)
                    || !TrUtils.isNetworkAvailable(context);
        }

        return isOnlyMLKITAvailable;
    }

}
