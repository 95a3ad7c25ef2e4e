// Stand-in for the Audience Network SDK interface com.facebook.ads.InterstitialAdListener: only the members this project calls.
package com.facebook.ads;

public interface InterstitialAdListener {
  void onAdLoaded(Ad ad);

  void onError(Ad ad, AdError adError);

  void onInterstitialDisplayed(Ad ad);

  void onLoggingImpression(Ad ad);

  void onAdClicked(Ad ad);

  void onInterstitialDismissed(Ad ad);
}
