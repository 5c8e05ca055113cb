// Stand-in for Google's mobile ads (see com.google.android.gms.ads.MobileAds): a reward; the app reads nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
