// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColonyInterstitial: only the members this project calls.
package com.adcolony.sdk;

public class AdColonyInterstitial {
  private final String zoneId;
  private final AdColonyInterstitialListener listener;
  private boolean used;

  AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
    this.zoneId = zoneId;
    this.listener = listener;
  }

  /**
   * This stub never expires, unlike the real SDK, whose ads expire after a while.
   */
  public boolean isExpired() {
    return false;
  }

  /**
   * No ad UI appears: opened, reward (if a listener is set) and closed all fire together on the
   * main thread.
   */
  public boolean show() {
    if (used) {
      return false;
    }
    used = true;
    AdColony.post(() -> {
      listener.onOpened(this);
      if (AdColony.rewardListener != null) {
        AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
      }
      listener.onClosed(this);
    });
    return true;
  }

  public void destroy() {
    used = true;
  }
}
