/*
 * Declares the per-placement callbacks the game receives from mediation. Each one names the
 * placement, the ad type, the network and the network's ad id.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Callbacks to the game, per placement.
 */
public interface AdsListener extends Proguard.Keep {

  void onClicked(String placementId, AdType adType, String networkName, String adNetworkId);

  /**
   * completedView is passed only with the close and tells the game whether the ad was watched to
   * the end.
   */
  void onClosed(String placementId, AdType adType, String networkName, String adNetworkId,
      boolean completedView);

  void onFailedToShow(String placementId, AdType adType, String networkName, String adNetworkId,
      AdError error);

  void onImpression(String placementId, AdType adType, String networkName, String adNetworkId);

  void onOpened(String placementId, AdType adType, String networkName, String adNetworkId);

  /**
   * Takes no AdType, since only rewarded video completes.
   */
  void onRewardedVideoCompleted(String placementId, String networkName, String adNetworkId);

  /**
   * Carries an AdState in place of the network name that the other callbacks take.
   */
  void onStateChanged(String placementId, AdType adType, AdState adState, String adNetworkId);
}
