// Stand-in for AdMob's AdListener (play-services-ads): the served AdMob versions lack the code's
// API or need unserved modules. The banner callbacks the app overrides; AdView calls onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
