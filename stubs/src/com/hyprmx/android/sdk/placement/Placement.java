// Stand-in for the HyprMX SDK class com.hyprmx.android.sdk.placement.Placement: only the members this project calls.
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

public class Placement {
  private final String name;
  private RewardedPlacementListener listener;
  private volatile boolean available;

  public Placement(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Placement setPlacementListener(RewardedPlacementListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Always reports the ad available; the real placement can call onAdNotAvailable.
   */
  public void loadAd() {
    post(() -> {
      available = true;
      listener.onAdAvailable(this);
    });
  }

  public boolean isAdAvailable() {
    return available;
  }

  public void showAd() {
    available = false;
    post(() -> {
      listener.onAdStarted(this);
      listener.onAdRewarded(this, "reward", 1);
      listener.onAdClosed(this, true);
    });
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
