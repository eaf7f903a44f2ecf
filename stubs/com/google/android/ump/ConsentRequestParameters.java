// Stand-in for Google's User Messaging Platform (UMP) ConsentRequestParameters: UMP is not served.
// An empty set of parameters; the stand-in consent information needs nothing from it.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
