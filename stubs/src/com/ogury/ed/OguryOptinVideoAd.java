// Stand-in for the Ogury SDK class com.ogury.ed.OguryOptinVideoAd: only the members this project calls.
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OguryOptinVideoAd {
  private OguryOptinVideoAdListener listener;
  private boolean loaded;

  public OguryOptinVideoAd(Context context, String adUnitId) {}

  public void setListener(OguryOptinVideoAdListener listener) {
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
      listener.onAdRewarded(new OguryReward());
      listener.onAdClosed();
    });
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
