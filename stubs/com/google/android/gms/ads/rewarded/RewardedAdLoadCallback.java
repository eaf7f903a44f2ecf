// Stand-in for AdMob's RewardedAdLoadCallback (play-services-ads): the served AdMob versions lack
// the code's API or need unserved modules. RewardedAd.load calls onAdLoaded.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
