// Stand-in for Google's mobile ads (see MobileAds): a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
