// Stand-in for the Fyber Marketplace SDK class com.fyber.inneractive.sdk.external.InneractiveAdManager: only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {
  private static volatile boolean initialized;
  private static volatile Boolean gdprConsent;
  private static volatile String usPrivacyString;

  /**
   * Always reports SUCCESSFULLY on the main thread and ignores the app id; the real Fyber SDK can
   * report failure statuses.
   */
  public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
    initialized = true;
    new Handler(Looper.getMainLooper()).post(() -> listener.onFyberMarketplaceInitialized(
        OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY));
  }

  public static boolean wasInitialized() {
    return initialized;
  }

  public static String getVersion() {
    return "8.1.5";
  }

  public static void setUserId(String userId) {}

  public static void setGdprConsent(boolean consent) {
    gdprConsent = consent;
  }

  public static Boolean getGdprConsent() {
    return gdprConsent;
  }

  public static void setUSPrivacyString(String privacyString) {
    usPrivacyString = privacyString;
  }

  public static String getUSPrivacyString() {
    return usPrivacyString;
  }
}
