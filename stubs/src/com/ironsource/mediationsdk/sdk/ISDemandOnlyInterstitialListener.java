// Stand-in for the IronSource SDK interface com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener: only the members this project calls.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {
  void onInterstitialAdReady(String instanceId);

  void onInterstitialAdLoadFailed(String instanceId, IronSourceError error);

  void onInterstitialAdOpened(String instanceId);

  void onInterstitialAdClosed(String instanceId);

  void onInterstitialAdShowFailed(String instanceId, IronSourceError error);

  void onInterstitialAdClicked(String instanceId);
}
