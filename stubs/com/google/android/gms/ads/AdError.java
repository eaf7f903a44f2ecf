// Stand-in for AdMob's AdError (play-services-ads): the served AdMob versions lack the code's API
// or need unserved modules. The stand-in ads never fail, so nothing makes one; it is only the
// type the callbacks name.
package com.google.android.gms.ads;

public class AdError {
}
