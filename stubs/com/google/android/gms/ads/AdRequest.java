// Stand-in for AdMob's AdRequest (play-services-ads): the served AdMob versions lack the code's
// API or need unserved modules. An empty request; the stand-in loads need nothing from it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
