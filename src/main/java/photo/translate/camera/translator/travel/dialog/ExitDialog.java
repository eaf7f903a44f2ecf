/*
 * Shows an exit confirmation dialog, with a medium-rectangle ad for users who have no recorded
 * purchase. Confirming clears the static isNeedToShow flag and finishes the activity, while
 * declining only closes the dialog.
 */
package photo.translate.camera.translator.travel.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import photo.translate.camera.translator.travel.App;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;

public class ExitDialog {

    /**
     * Static, so the value is shared across activities; it is cleared on confirmation and nothing
     * here sets it back to true.
     */
    public static boolean isNeedToShow = true;

    protected static void initAd_ADMOB(Activity activity, AlertDialog dialog) {
        LinearLayout ad_view_cont;
        // Looked up after show(), because the dialog inflates its view when it is shown; before
        // that the lookup would return null.
        ad_view_cont = dialog.findViewById(R.id.ad_view_dex);
        ad_view_cont.setVisibility(View.VISIBLE);
        ((App) activity.getApplication()).loadMediumRectAdView(ad_view_cont);
    }

    public static void show(Activity activity) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.MyRounded_MaterialComponents_MaterialAlertDialog).setView(R.layout.exit_dialog).show();
        TextView btnYes = dialog.findViewById(R.id.btnYes);
        TextView btnNo = dialog.findViewById(R.id.btnNo);
        // The ad is skipped for purchasers, so the container keeps the visibility set in its
        // layout.
        if (!PurchaseUtils.isAlreadyPurchasedSP(activity)) initAd_ADMOB(activity, dialog);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNeedToShow = false;
                activity.finish();
                dialog.cancel();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
