// Stand-in for the Vungle SDK class com.vungle.warren.Vungle: only the members this project calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Vungle {
  private static volatile boolean initialized;
  private static final Set<String> playable = ConcurrentHashMap.newKeySet();
  private static volatile Consent consent;
  private static volatile Consent ccpaStatus;

  public enum Consent {
    OPTED_IN,
    OPTED_OUT
  }

  /**
   * Always succeeds here, ignoring the app id and settings, while the SDK may call onError.
   */
  public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
    initialized = true;
    post(callback::onSuccess);
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static String getAvailableBidTokens(Context context) {
    // A random UUID here, not a real bid token.
    return UUID.randomUUID().toString();
  }

  public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    consent = status;
  }

  public static Consent getConsentStatus() {
    return consent;
  }

  public static void updateCCPAStatus(Consent status) {
    ccpaStatus = status;
  }

  public static Consent getCCPAStatus() {
    return ccpaStatus;
  }

  public static void loadAd(String placementId, LoadAdCallback callback) {
    post(() -> {
      playable.add(placementId);
      callback.onAdLoad(placementId);
    });
  }

  public static void loadAd(String placementId, String adMarkup, Object adConfig, LoadAdCallback callback) {
    loadAd(placementId, callback);
  }

  public static boolean canPlayAd(String placementId) {
    return playable.contains(placementId);
  }

  public static boolean canPlayAd(String placementId, String adMarkup) {
    return canPlayAd(placementId);
  }

  /**
   * Plays even a placement that was never loaded and never calls onAdRewarded, while the SDK
   * reports an error for an unloaded placement.
   */
  public static void playAd(String placementId, Object adConfig, PlayAdCallback callback) {
    playable.remove(placementId);
    post(() -> {
      callback.onAdStart(placementId);
      callback.onAdViewed(placementId);
      callback.onAdEnd(placementId, true, false);
    });
  }

  public static void playAd(String placementId, String adMarkup, Object adConfig, PlayAdCallback callback) {
    playAd(placementId, adConfig, callback);
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
