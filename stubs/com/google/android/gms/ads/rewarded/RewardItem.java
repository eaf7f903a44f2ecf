// Stand-in for AdMob's RewardItem (play-services-ads): the served AdMob versions lack the code's
// API or need unserved modules. The app reads nothing from the reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
