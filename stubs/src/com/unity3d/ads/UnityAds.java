// Stand-in for the Unity Ads SDK class com.unity3d.ads.UnityAds: only the members this project calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UnityAds {
  private static volatile boolean initialized;
  private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

  public enum UnityAdsInitializationError {}

  public enum UnityAdsLoadError {}

  public enum UnityAdsShowError {
    NOT_READY
  }

  public enum UnityAdsShowCompletionState {
    COMPLETED
  }

  public static String getVersion() {
    return "4.3.0";
  }

  /**
   * Always completes on the main thread and ignores the game id; the real SDK can call
   * onInitializationFailed.
   */
  public static void initialize(Context context, String gameId, boolean testMode,
      IUnityAdsInitializationListener listener) {
    initialized = true;
    post(listener::onInitializationComplete);
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static String getToken() {
    return UUID.randomUUID().toString();
  }

  /**
   * Always loads; the real call can report onUnityAdsFailedToLoad.
   */
  public static void load(String placementId, IUnityAdsLoadListener listener) {
    post(() -> {
      loaded.add(placementId);
      listener.onUnityAdsAdLoaded(placementId);
    });
  }

  /**
   * Ignores the options.
   */
  public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
    load(placementId, listener);
  }

  public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
    if (!loaded.remove(placementId)) {
      post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not loaded"));
      return;
    }
    post(() -> {
      listener.onUnityAdsShowStart(placementId);
      listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    });
  }

  public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
      IUnityAdsShowListener listener) {
    show(activity, placementId, listener);
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
