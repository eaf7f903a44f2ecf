/*
 * Sizes a banner container to the screen: the display height is converted to dp and put in one of
 * three bands, and the matching ad height is written in pixels into the container's layout params
 * before the container is made visible.
 */
package photo.translate.camera.translator.travel.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AdsUtils {

    public static void setAdViewHeight(Activity activityCtx, LinearLayout ad_view) {
        Display display = activityCtx.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = activityCtx.getResources().getDisplayMetrics().density;
        float heightPixels = outMetrics.heightPixels;
        // Example: 1920 px at density 3.0 is 640 dp, which falls in the middle band and gives a
        // height of 50 × 3 = 150 px.
        float heightDp = heightPixels / density;
        float adHeight = 90.0f * density;
        adHeight = Math.round(adHeight);
        if (heightDp <= 400) {
            adHeight = 32f * density;
            adHeight = Math.round(adHeight);
        } else if (heightDp > 400 && heightDp <= 720) {
            adHeight = 50f * density;
            adHeight = Math.round(adHeight);
        } else {
            adHeight = 90f * density;
            adHeight = Math.round(adHeight);
        }

        // The cast requires the container's parent to be a ConstraintLayout; any other params type
        // throws ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ad_view.getLayoutParams();
        params.height = (int) adHeight;
        ad_view.setLayoutParams(params);
        ad_view.setVisibility(View.VISIBLE);
    }

}
