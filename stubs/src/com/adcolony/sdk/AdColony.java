// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColony: only the members this project calls.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AdColony {
  static AdColonyRewardListener rewardListener;
  private static AdColonyAppOptions appOptions;

  public static String getSDKVersion() {
    return "4.8.0";
  }

  /**
   * Unlike the real SDK, this stub never checks the activity or app ID; it only keeps the options
   * and always returns true.
   */
  public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
    appOptions = options;
    return true;
  }

  public static AdColonyAppOptions getAppOptions() {
    return appOptions;
  }

  public static void setRewardListener(AdColonyRewardListener listener) {
    rewardListener = listener;
  }

  /**
   * The real SDK requests an ad over the network and may call onRequestNotFilled; this stub always
   * fills at once on the main thread.
   */
  public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
    if (appOptions == null) {
      return false;
    }
    AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, listener);
    post(() -> listener.onRequestFilled(ad));
    return true;
  }

  public static void collectSignals(AdColonySignalsListener listener) {
    // Callers block until the signals arrive, so they come from a worker thread, not the main one.
    String signals = UUID.randomUUID().toString();
    new Thread(() -> listener.onSuccess(signals)).start();
  }

  static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
