// Stand-in for the Ogury SDK class com.ogury.ed.OguryInterstitialAd: only the members this project calls.
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OguryInterstitialAd {
  private OguryInterstitialAdListener listener;
  private boolean loaded;

  public OguryInterstitialAd(Context context, String adUnitId) {}

  public void setListener(OguryInterstitialAdListener listener) {
    this.listener = listener;
  }

  /**
   * Always succeeds; the real ad can report failure through onAdError.
   */
  public void load() {
    post(() -> {
      loaded = true;
      listener.onAdLoaded();
    });
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    loaded = false;
    post(() -> {
      listener.onAdDisplayed();
      listener.onAdClosed();
    });
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
