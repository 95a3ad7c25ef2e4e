/*
 * AdUnitsManager gives each provider an EntryListener, which ignores load results for entries that
 * are no longer current.
 */
package com.melravo.sdk.mediation;

/**
 * Callbacks from one ad provider, for its current load or show.
 */
public interface AdListener {

  void onOpened();

  void onClosed();

  void onRewardedVideoCompleted(Reward reward);

  void onImpression();

  void onClicked();

  /**
   * @param bidPayload the payload the ad was loaded with, or the provider's name
   */
  void onLoaded(String bidPayload);

  void onNoLongerAvailable();

  void onFailedToShow(AdError error);

  void onFailedToLoad(AdError error);
}
