// Stand-in for the Audience Network SDK class com.facebook.ads.RewardedVideoAd: only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
  private RewardedVideoAdListener listener;
  private boolean loaded;
  private boolean destroyed;

  /**
   * The placement ID is ignored.
   */
  public RewardedVideoAd(Context context, String placementId) {}

  public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
    return new RewardedVideoAdLoadConfigBuilder();
  }

  /**
   * Loading always succeeds after one main-thread post; unlike the real SDK, onError is never
   * called.
   */
  public void loadAd(RewardedVideoLoadAdConfig config) {
    listener = config.listener;
    post(() -> {
      loaded = true;
      listener.onAdLoaded(this);
    });
  }

  public boolean isAdLoaded() {
    return loaded;
  }

  /**
   * The real ad can become invalid; this stub always reports false.
   */
  public boolean isAdInvalidated() {
    return false;
  }

  public boolean show() {
    if (!loaded) {
      return false;
    }
    loaded = false;
    post(() -> listener.onLoggingImpression(this));
    // The video plays for 1.2 s before its reward and close; a destroyed ad calls back no more.
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      if (!destroyed) {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
      }
    }, 1200);
    return true;
  }

  public void destroy() {
    loaded = false;
    destroyed = true;
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  public static class RewardedVideoLoadAdConfig {
    RewardedVideoAdListener listener;
  }

  public static class RewardedVideoAdLoadConfigBuilder extends RewardedVideoLoadAdConfig {
    public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
      this.listener = listener;
      return this;
    }

    public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
      return this;
    }

    public RewardedVideoLoadAdConfig build() {
      return this;
    }
  }
}
