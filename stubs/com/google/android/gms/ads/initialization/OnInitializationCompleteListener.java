// Stand-in for AdMob's OnInitializationCompleteListener (play-services-ads): the served AdMob
// versions lack the code's API or need unserved modules. MobileAds.initialize calls it.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
