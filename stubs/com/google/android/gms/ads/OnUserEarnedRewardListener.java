// Stand-in for AdMob's OnUserEarnedRewardListener (play-services-ads): the served AdMob versions
// lack the code's API or need unserved modules. The stand-in RewardedAd calls it on every show.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
