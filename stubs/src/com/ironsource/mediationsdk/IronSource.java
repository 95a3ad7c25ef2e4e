// Stand-in for the IronSource SDK class com.ironsource.mediationsdk.IronSource: only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {
  private static ISDemandOnlyInterstitialListener interstitialListener;
  private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
  private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
  private static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();
  private static final Map<String, String> metaData = new ConcurrentHashMap<>();
  private static volatile boolean initialized;
  private static volatile boolean consent;

  public enum AD_UNIT {
    REWARDED_VIDEO,
    INTERSTITIAL
  }

  public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
    interstitialListener = listener;
  }

  public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
    rewardedVideoListener = listener;
  }

  public static void setMediationType(String mediationType) {}

  /**
   * Only sets a flag that loads check; the real call starts the SDK.
   */
  public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
    initialized = true;
  }

  public static void setConsent(boolean consent) {
    IronSource.consent = consent;
  }

  public static boolean getConsent() {
    return consent;
  }

  public static void setMetaData(String key, String value) {
    metaData.put(key, value);
  }

  public static String getMetaData(String key) {
    return metaData.get(key);
  }

  public static String getISDemandOnlyBiddingData() {
    return UUID.randomUUID().toString();
  }

  /**
   * Fails only when init was never called and otherwise always becomes ready; the real SDK can
   * also fail for no fill.
   */
  public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
    post(() -> {
      if (!initialized) {
        interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(508, "init not called"));
        return;
      }
      readyInterstitials.add(instanceId);
      interstitialListener.onInterstitialAdReady(instanceId);
    });
  }

  /**
   * Ignores adm; the real call loads the given bid markup.
   */
  public static void loadISDemandOnlyInterstitialWithAdm(Activity activity, String instanceId, String adm) {
    loadISDemandOnlyInterstitial(activity, instanceId);
  }

  public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
    return readyInterstitials.contains(instanceId);
  }

  /**
   * Never checks readiness, so it never calls onInterstitialAdShowFailed, as the real SDK does for
   * an ad that is not ready.
   */
  public static void showISDemandOnlyInterstitial(String instanceId) {
    readyInterstitials.remove(instanceId);
    post(() -> {
      interstitialListener.onInterstitialAdOpened(instanceId);
      interstitialListener.onInterstitialAdClosed(instanceId);
    });
  }

  public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
    post(() -> {
      if (!initialized) {
        rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(508, "init not called"));
        return;
      }
      readyRewardedVideos.add(instanceId);
      rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
    });
  }

  public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
    loadISDemandOnlyRewardedVideo(activity, instanceId);
  }

  public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
    return readyRewardedVideos.contains(instanceId);
  }

  public static void showISDemandOnlyRewardedVideo(String instanceId) {
    readyRewardedVideos.remove(instanceId);
    post(() -> {
      rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
      rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
      rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
    });
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
