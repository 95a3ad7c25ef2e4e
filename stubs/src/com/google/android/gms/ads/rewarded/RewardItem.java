// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.rewarded.RewardItem: only the members this project calls.
package com.google.android.gms.ads.rewarded;

public class RewardItem {}
