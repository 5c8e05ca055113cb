// Stand-in for Google's mobile ads (see MobileAds): what an interstitial ad reports.
package com.google.android.gms.ads;

public class AdListener {
    /**
     * Only onAdLoaded here; Google's AdListener also reports failures and closing.
     */
    public void onAdLoaded() {
    }
}
