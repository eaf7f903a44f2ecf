// Stand-in for AdMob's LoadAdError (play-services-ads): the served AdMob versions lack the code's
// API or need unserved modules. The stand-in loads always succeed, so nothing makes one; it is
// only the type the load callbacks name.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
