// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.FullScreenContentCallback: only the members this project calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
  public void onAdShowedFullScreenContent() {}

  public void onAdImpression() {}

  public void onAdDismissedFullScreenContent() {}

  public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
