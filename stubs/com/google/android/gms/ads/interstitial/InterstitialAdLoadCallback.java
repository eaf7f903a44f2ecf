// Stand-in for AdMob's InterstitialAdLoadCallback (play-services-ads): the served AdMob versions
// lack the code's API or need unserved modules. InterstitialAd.load calls onAdLoaded.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
