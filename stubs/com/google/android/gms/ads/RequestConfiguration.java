// Stand-in for AdMob's RequestConfiguration (play-services-ads): the served AdMob versions lack
// the code's API or need unserved modules. The stand-in ads are never real ones, so the test
// device list the app sets is not kept.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
