// Stand-in for AdMob's InitializationStatus (play-services-ads): the served AdMob versions lack
// the code's API or need unserved modules. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
