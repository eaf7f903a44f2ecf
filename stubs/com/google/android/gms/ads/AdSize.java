// Stand-in for AdMob's AdSize (play-services-ads): the served AdMob versions lack the code's API
// or need unserved modules. Only the two sizes the app asks for, in dp (-1 = full width).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
