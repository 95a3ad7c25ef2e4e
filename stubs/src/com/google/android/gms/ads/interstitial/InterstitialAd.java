// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.interstitial.InterstitialAd: only the members this project calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
  private FullScreenContentCallback callback;

  /**
   * Always succeeds on the main thread; the real load can fail through onAdFailedToLoad.
   */
  public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
    InterstitialAd ad = new InterstitialAd();
    new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    FullScreenContentCallback c = callback;
    if (c != null) {
      new Handler(Looper.getMainLooper()).post(() -> {
        c.onAdShowedFullScreenContent();
        c.onAdImpression();
        c.onAdDismissedFullScreenContent();
      });
    }
  }
}
