// Stand-in for AdMob's FullScreenContentCallback (play-services-ads): the served AdMob versions
// lack the code's API or need unserved modules. The stand-in full-screen ads call
// onAdShowedFullScreenContent and then onAdDismissedFullScreenContent; they never fail to show.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
