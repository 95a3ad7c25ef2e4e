// Stand-in for the Audience Network SDK interface com.facebook.ads.RewardedVideoAdListener: only the members this project calls.
package com.facebook.ads;

public interface RewardedVideoAdListener {
  void onAdLoaded(Ad ad);

  void onError(Ad ad, AdError adError);

  void onLoggingImpression(Ad ad);

  void onAdClicked(Ad ad);

  void onRewardedVideoCompleted();

  void onRewardedVideoClosed();
}
