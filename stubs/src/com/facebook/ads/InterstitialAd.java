// Stand-in for the Audience Network SDK class com.facebook.ads.InterstitialAd: only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
  private InterstitialAdListener listener;
  private boolean loaded;

  /**
   * The placement ID is ignored.
   */
  public InterstitialAd(Context context, String placementId) {}

  public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
    return new InterstitialAdLoadConfigBuilder();
  }

  /**
   * Loading always succeeds after one main-thread post; unlike the real SDK, onError is never
   * called.
   */
  public void loadAd(InterstitialLoadAdConfig config) {
    listener = config.listener;
    post(() -> {
      loaded = true;
      listener.onAdLoaded(this);
    });
  }

  public boolean isAdLoaded() {
    return loaded;
  }

  public boolean isAdInvalidated() {
    return false;
  }

  /**
   * The real ad opens a full-screen activity; here displayed, impression and dismissed fire
   * together, and onAdClicked is never called.
   */
  public boolean show() {
    if (!loaded) {
      return false;
    }
    loaded = false;
    post(() -> {
      listener.onInterstitialDisplayed(this);
      listener.onLoggingImpression(this);
      listener.onInterstitialDismissed(this);
    });
    return true;
  }

  public void destroy() {
    loaded = false;
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  public static class InterstitialLoadAdConfig {
    InterstitialAdListener listener;
  }

  public static class InterstitialAdLoadConfigBuilder extends InterstitialLoadAdConfig {
    public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
      this.listener = listener;
      return this;
    }

    public InterstitialAdLoadConfigBuilder withBid(String bid) {
      return this;
    }

    public InterstitialLoadAdConfig build() {
      return this;
    }
  }
}
