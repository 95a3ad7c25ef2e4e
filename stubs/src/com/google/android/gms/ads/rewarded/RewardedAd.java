// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.rewarded.RewardedAd: only the members this project calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
  private FullScreenContentCallback callback;

  /**
   * Always succeeds; the real load can fail through onAdFailedToLoad.
   */
  public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
    RewardedAd ad = new RewardedAd();
    new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  /**
   * Grants the reward at once, with no UI.
   */
  public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
    FullScreenContentCallback c = callback;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (c != null) {
        c.onAdShowedFullScreenContent();
        c.onAdImpression();
      }
      rewardListener.onUserEarnedReward(new RewardItem());
      if (c != null) {
        c.onAdDismissedFullScreenContent();
      }
    });
  }
}
