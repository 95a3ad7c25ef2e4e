/*
 * Static entry points that take ints and strings, turn int privacy codes into Pam.PrivacyConsent
 * and forward each call to Pam. init registers an AdsListener that converts enum arguments to
 * their names and relays each event to a static PamUnityPluginListener. registerClientLogger wraps
 * a client logger so that log levels become ints and throwables become text. The show calls are
 * posted to the UI thread.
 */
package com.melravo.sdk.unity;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListener;
import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;
import com.melravo.sdk.mediation.Pam;

public class PamUnityPlugin implements Proguard.Keep {

  private static PamUnityPluginListener unityPluginListener;
  /**
   * Kept so that the next init can remove it from Pam before adding a new one; it is null on the
   * first init, when none has been added yet.
   */
  private static AdsListener forwardingListener;

  /**
   * Builds the message, then "\n\r", then each stack frame followed by "\n\t\t". For example,
   * "boom" with two frames gives "boom\n\r" plus frame1 "\n\t\t" plus frame2 "\n\t\t". A null
   * throwable gives "".
   */
  private static String getExceptionDetails(Throwable t) {
    if (t != null) {
      StackTraceElement[] stackTraceElements = t.getStackTrace();
      StringBuilder result = new StringBuilder(t.getMessage() + "\n\r");
      for (StackTraceElement s : stackTraceElements) {
        result.append(s.toString() + "\n\t\t");
      }
      return result.toString();
    }
    return "";
  }

  public static int getPamSdkVersion() {
    SdkLogger.logEntry();
    return Pam.getPamSdkVersion();
  }

  /**
   * The new forwarder and listener are in place before Pam.init runs, so events raised during init
   * can be relayed.
   */
  public static void init(Activity activity, String clientKey,
      String clientSecret, int privacyConsent, PamUnityPluginListener listener) {
    Pam.PrivacyConsent consent = Pam.PrivacyConsent.fromCode(privacyConsent);
    SdkLogger.logEntered(clientKey + "," + clientSecret + "," + consent.name());
    // Each forwarded callback reads the static listener at call time. Events therefore reach the
    // listener from the latest init, and events are dropped while it is null. A repeated init
    // replaces the earlier forwarder, so each event is forwarded once.
    Pam.removeAdsManagerListener(forwardingListener);
    forwardingListener = new AdsListener() {
      @Override
      public void onClosed(String adSlotId, AdType adType, String adProvider,
      String appName, boolean isReward) {
        if (PamUnityPlugin.unityPluginListener != null) {
          PamUnityPlugin.unityPluginListener
              .onClosed(adSlotId, adType.name(), adProvider, appName, isReward);
        }
      }

      @Override
      public void onOpened(String adSlotId, AdType adType, String adProvider, String appName) {
        if (PamUnityPlugin.unityPluginListener != null) {
          PamUnityPlugin.unityPluginListener
              .onOpened(adSlotId, adType.name(), adProvider, appName);
        }
      }

      @Override
      public void onStateChanged(String adSlotId, AdType adType, AdState adState,
          String adProvider) {
        if (PamUnityPlugin.unityPluginListener != null) {
          PamUnityPlugin.unityPluginListener
              .onStatusChange(adSlotId, adType.name(), adState.name(), adProvider);
        }
      }

      @Override
      public void onImpression(String adSlotId, AdType adType, String adProvider, String appName) {
        if (PamUnityPlugin.unityPluginListener != null) {
          PamUnityPlugin.unityPluginListener
              .onImpression(adSlotId, adType.name(), adProvider, appName);
        }
      }

      @Override
      public void onFailedToShow(String adSlotId, AdType adType, String adProvider, String appName,
         AdError adError) {
        if (PamUnityPlugin.unityPluginListener != null) {
          // The AdError is passed on as its enum name, like the ad type and ad state in the other
          // callbacks.
          PamUnityPlugin.unityPluginListener
              .onFailedToShow(adSlotId, adType.name(), adProvider, appName, adError.name());
        }
      }

      @Override
      public void onClicked(String adSlotId, AdType adType, String adProvider, String appName) {
        if (PamUnityPlugin.unityPluginListener != null) {
          PamUnityPlugin.unityPluginListener
              .onClicked(adSlotId, adType.name(), adProvider, appName);
        }
      }

      @Override
      public void onRewardedVideoCompleted(String adSlotId, String adProvider, String appName) {
        if (PamUnityPlugin.unityPluginListener != null) {
          PamUnityPlugin.unityPluginListener
              .onRewardedVideoCompleted(adSlotId, adProvider, appName);
        }
      }

    };
    Pam.addAdsManagerListener(forwardingListener);
    PamUnityPlugin.unityPluginListener = listener;
    Pam.init(activity, clientKey, clientSecret, consent);
  }

  public static boolean isInterstitialReady(String slotId) {
    SdkLogger.logEntered(slotId);
    return Pam.isLoaded(AdType.INTERSTITIAL, slotId);
  }

  public static boolean isRewardedVideoReady(String slotId) {
    SdkLogger.logEntered(slotId);
    return Pam.isLoaded(AdType.REWARDED_VIDEO, slotId);
  }

  /**
   * The slot id appears twice; for "abc" the warning reads "...slotId: abc  was not initialized.
   * call initInterstitial(abc) first."
   */
  private static void logInterstitialNotInitialized(final String slotId) {
    SdkLogger.logWarning(
        String.format("Interstitial with slotId: %s  was not initialized. call initInterstitial(%s) first.",
            slotId, slotId));
  }

  /**
   * Each log call passes the level's getValue and the throwable turned into text by
   * getExceptionDetails, which is "" when there is no throwable.
   */
  public static void registerClientLogger(final PamUnityPluginClientLogger clientLogger) {
    Pam.registerClientLogger(new ClientLogger() {
      @Override
      public void log(ClientLoggerLogLevel logLevel, String tag, String description, Throwable t) {
        clientLogger
            .log(logLevel.getValue(), tag, description, PamUnityPlugin.getExceptionDetails(t));
      }
    });
  }

  public static void setCustomAnalyticsValues(String fieldLabel1, String fieldLabel2,
      String fieldLabel3) {
    Pam.setCustomAnalyticsValues(fieldLabel1, fieldLabel2, fieldLabel3);
  }

  public static void setCustomProperty(String key, String value) {
    Pam.setCustomProperty(key, value);
  }

  public static void setDebugLogEnabled(boolean enabled) {
    Pam.setDebugLogEnabled(enabled);
  }

  /**
   * Uses the same int-to-consent conversion as init.
   */
  public static void setPrivacyConsent(int privacyConsent) {
    Pam.setPrivacyConsent(Pam.PrivacyConsent.fromCode(privacyConsent));
  }

  /**
   * Wraps the single id in a one-element array, so each call passes exactly one test device for
   * the provider.
   */
  public static void setProviderTestDevice(String provider, String testDeviceId) {
    Pam.setProviderTestDevices(provider, new String[]{
        testDeviceId}
    );
  }

  public static void setServerCallbackData(String data) {
    SdkLogger.logEntry();
    Pam.setServerCallbackData(data);
  }

  public static void setUserId(String userId) {
    Pam.setUserId(userId);
  }

  public static void setUserUnderAgeOfConsent(Context context, boolean enabled) {
    Pam.setUserUnderAgeOfConsent(context, enabled);
  }

  /**
   * Posts to the UI thread and returns before the ad shows; the outcome arrives only through the
   * listener events.
   */
  public static void showInterstitial(final String slotId) {
    SdkLogger.logEntered(slotId);
    AndroidUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        Pam.showInterstitial(slotId);
      }
    });
  }

  public static void showRewardedVideo(final String slotId) {
    SdkLogger.logEntered(slotId);
    AndroidUtils.runOnUiThread(new Runnable() {

      @Override
      public void run() {

        Pam.showRewardedVideo(slotId);
      }
    });
  }

  public static void testIntegration(Activity activity) {
    Pam.testIntegration(activity);
  }
}
