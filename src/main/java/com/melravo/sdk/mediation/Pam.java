/*
 * Static entry point of the SDK, with all state held in static fields shared by every caller. init
 * validates the app id, records session, user and consent values, installs the events sender,
 * starts lifecycle reporting and finally creates and starts the AdUnitsManager; it completes at
 * most once unless a debug build calls reset. The ad calls (isLoaded, the show methods,
 * testIntegration) check isInitialized first and, before init, only log a warning. Changing the
 * user id or the consent resets MediationInstructionsManager so later requests use the new values.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.util.Log;

import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.SdkInfo;
import com.melravo.sdk.common.AdvertisingId;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.DebugConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.StringUtils;
import com.melravo.sdk.common.applifecycle.AppLifecycleListener;
import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;

import java.util.HashMap;
import java.util.Map;

public class Pam implements Proguard.Keep {

  /**
   * Placement used by showInterstitial() and whenever a given interstitial placement name is
   * blank.
   */
  static final String DEFAULT_INTERSTITIAL_PLACEMENT_NAME = "Default Interstitial";
  /**
   * Placement used by showRewardedVideo() and whenever a given rewarded placement name is blank.
   */
  static final String DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME = "Default Rewarded";
  /**
   * Set by a successful init, and set back to false only by a debug build's reset.
   */
  private static boolean isInitialized;
  private static PrivacyConsent privacyConsentStatus;

  /**
   * Random UUID made fresh by each successful init.
   */
  private static String sessionId;
  /**
   * Starts empty rather than null; init and setUserId overwrite it.
   */
  private static String externalUserId = "";
  private static String appId;
  /**
   * Created at the end of init and destroyed only by a debug reset; isLoaded and the show methods
   * reach it only after the isInitialized check.
   */
  private static AdUnitsManager adUnitsManager;
  static AdsStateDebugger adsStateDebugger;
  private static String serverCallbackData;
  /**
   * Maps a network name to its hashed test device list; a later setProviderTestDevices call for
   * the same name overwrites the entry, and getProviderTestDevices returns null for names never
   * set.
   */
  private static Map<String, String[]> providerTestDevices = new HashMap<>();
  private static boolean isDebugReloadMediationInstructions;

  public static void addAdsManagerListener(AdsListener listener) {
    SdkLogger.logApi("addAdsManagerListener");
    AdsListenerDispatcher.getInstance().addAdsManagerListener(listener);
  }


  public static String getAppId() {
    return appId;
  }

  public static String getExternalUserId() {
    return externalUserId;
  }

  /**
   * Returns null outside debug builds; in debug builds it needs init to have created
   * adUnitsManager.
   */
  static Object[] getInternalStateForTesting() {
    return DebugConfig.debug ? adUnitsManager.getInternalState() : null;
  }

  /**
   * Parses the SDK version string as an integer; any failure, such as a non-numeric string, yields
   * 0, which then also goes into error traces and reward callbacks.
   */
  public static int getPamSdkVersion() {
    try {
      return Integer.parseInt(SdkInfo.getSdkVersion());
    } catch (Exception e) {
      return 0;
    }
  }

  public static PrivacyConsent getPrivacyConsent() {
    return privacyConsentStatus;
  }

  public static String[] getProviderTestDevices(String networkName) {
    return providerTestDevices.get(networkName);
  }

  public static String getServerCallbackData() {
    return serverCallbackData;
  }

  public static String getSessionId() {
    return sessionId;
  }

  /**
   * The public init passes a null sender, which makes the private init use PamEventsSender.
   */
  public static void init(Activity activity,
      String appId,
      String externalUserId,
      PrivacyConsent initialPrivacyConsentStatus) {

    init(activity, appId, externalUserId, initialPrivacyConsentStatus, null);
  }

  public static boolean isDebugReloadMediationInstructions() {
    return isDebugReloadMediationInstructions;
  }

  /**
   * Before init this returns false without touching adUnitsManager.
   */
  public static boolean isLoaded(AdType adType) {
    SdkLogger.logApi("isLoaded", "adType", adType.name());
    if (!isInitialized) {
      logNotInitializedWarning();
      return false;
    } else {
      return adUnitsManager.isLoaded(adType);
    }
  }


  private static void logNotInitializedWarning() {
    SdkLogger.logWarning("Please initialize Pam SDK before any ad-related request!");
  }

  /**
   * register client logger for debugging and troubleshooting
   *
   * @param clientLogger your own log subscriber
   */
  public static void registerClientLogger(ClientLogger clientLogger) {
    // A null logger is ignored and leaves any earlier listener in place.
    if (clientLogger == null) {
      return;
    }
    SdkLogger.setLogListener(new SafeClientLogger(clientLogger));
  }

  /**
   * Only acts in debug builds: reset clears the init flag so the private init, which accepts a
   * custom sender, can run again.
   */
  public static void reinitForDebugging(Activity activity,
      String appId, String externalUserId,
      PrivacyConsent privacyConsentStatus, EventsSender sender) {
    if (DebugConfig.debug) {
      reset();
      init(activity, appId, externalUserId, privacyConsentStatus, sender);
    }
  }

  public static void removeAdsManagerListener(AdsListener listener) {
    SdkLogger.logApi("removeAdsManagerListener");
    AdsListenerDispatcher.getInstance().removeAdsManagerListener(listener);
  }

  /**
   * Does nothing outside debug builds. Consent, user id, session id and test devices are kept;
   * only the init flag, app id and ad units manager are cleared.
   */
  public static void reset() {
    if (DebugConfig.debug) {
      isInitialized = false;
      appId = null;
      if (adUnitsManager != null) {
        adUnitsManager.destroy();
        adUnitsManager = null;
      }
    }
  }

  public static void setAdStateDebugger(AdsStateDebugger debugger) {
    adsStateDebugger = debugger;
  }

  public static void setCustomAnalyticsValues(String advertisingName, String internalName,
      String adUnitName) {
    SdkLogger
        .logApi("setCustomAnalyticsValues", "value1", advertisingName, "value2", internalName,
            "value3", adUnitName);
    EventsSenderHolder.getSender().sendEventIds(advertisingName, internalName, adUnitName);
  }

  public static void setCustomProperty(String name, String value) {
    SdkLogger.logApi("setCustomProperty", "name", name, "value", value);
    // Adds an underscore unless one is present: name "level" is stored as "_level", and "_level"
    // stays "_level".
    RequestParams.setSessionParam(name.startsWith("_") ? name : ("_" + name), value);
  }

  public static void setDebugLogEnabled(boolean traceEnabled) {
    SdkLogger.setTraceEnabled(traceEnabled);
    SdkLogger.setDebugEnabled(true);
  }

  public static void setDebugReloadMediationInstructions(
      boolean debugReloadMediationInstructions) {
    isDebugReloadMediationInstructions = debugReloadMediationInstructions;
  }

  public static void setLogTag(String tag) {
    SdkLogger.logApi("setLogTag", "tag", tag);
    SdkLogger.setTag(tag);
  }

  public static void setPrivacyConsent(PrivacyConsent newPrivacyConsentStatus) {
    SdkLogger.logApi("setPrivacyConsent", "consent", newPrivacyConsentStatus.name());
    // Only an actual change resets the mediation instructions, so repeating the current value
    // triggers no reset.
    if (newPrivacyConsentStatus != privacyConsentStatus) {
      privacyConsentStatus = newPrivacyConsentStatus;
      MediationInstructionsManager.getInstance()
          .reset();
    }
  }

  public static void setProviderTestDevices(String partnerName, String[] hashedTestDevices) {
    providerTestDevices.put(partnerName, hashedTestDevices);
  }

  public static void setServerCallbackData(String serverCallbackData) {
    // Only a fixed word is logged in place of the value.
    SdkLogger.logApi("setServerCallbackData", "data", "secure");
    // Read by RewardCallbackTask, which URL-encodes it into each reward request.
    Pam.serverCallbackData = serverCallbackData;
  }

  private static void setStrictModeInDebug() {

    // Debug builds turn on StrictMode logging for disk and network use on this thread and for
    // leaked SQLite and closable objects; other builds only log the version banner.
    if (DebugConfig.isDebug()) {
      Log.w("pam", "**** Running in PAM development mode *****");
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
          .detectDiskReads()
          .detectDiskWrites()
          .detectNetwork()
          .penaltyLog()
          .build());
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
          .detectLeakedSqlLiteObjects()
          .detectLeakedClosableObjects()
          .penaltyLog()
          .build());
    } else {
      Log.w("pam",
          "**** PAM " + SdkInfo.getVersionName() + " Built: " + SdkInfo.getBuildDate()
              + " Initialized *****");
    }
  }

  public static void setUserId(String userId) {
    SdkLogger.logApi("setUserId", "userId", userId);
    externalUserId = userId;

    // Unlike setPrivacyConsent, this resets the mediation instructions on every call, even when
    // the id is unchanged.
    MediationInstructionsManager.getInstance().reset();
  }

  public static void setUserUnderAgeOfConsent(Context context, boolean underAgeOfConsent) {

    SdkLogger
        .logApi("setUserUnderAgeOfConsent", "isUnderAge", String.valueOf(underAgeOfConsent));

    DeviceInfo.getInstance(context).setUnderAge(underAgeOfConsent);
    // Device info is refreshed right after the flag changes so it reflects the new value.
    DeviceInfo.getInstance(context).refresh();
  }

  private static void setupProcessLifecycleReporter(final Activity activity) {
    // Registered on the Application, so it outlives the activity. Init completes once per process,
    // or again after each reset of a debug build, which registers these callbacks once more.
    activity.getApplication().registerComponentCallbacks(new ComponentCallbacks2() {
      @Override
      public void onConfigurationChanged(Configuration newConfig) {
        //NOTE: we must implement this method to satisfy the ComponentCallbacks2 interface
      }

      @Override
      public void onLowMemory() {
        //NOTE: we must implement this method to satisfy the ComponentCallbacks2 interface
      }

      @Override
      public void onTrimMemory(int level) {
        // Only the TRIM_MEMORY_COMPLETE level sends an event; lower trim levels are ignored.
        if (level == TRIM_MEMORY_COMPLETE) {
          // Send failures are swallowed so they cannot propagate out of the system callback.
          try {
            EventsSenderHolder.getSender().sendEvent(new EventsSender.Event("ALM"));
          } catch (Throwable e) {
          }
        }
      }
    });

    // Background and foreground transitions each send one event, with send failures swallowed the
    // same way.
    AppLifecycleTracker.addListener(new AppLifecycleListener() {
      @Override
      public void onBackground() {
        try {
          SdkLogger.logEntry();
          EventsSenderHolder.getSender().sendEvent(new EventsSender.Event("AB"));
        } catch (Throwable e) {
        }
      }

      @Override
      public void onForeground() {
        try {
          SdkLogger.logEntry();
          EventsSenderHolder.getSender().sendEvent(new EventsSender.Event("AF"));
        } catch (Throwable e) {
        }
      }
    });
  }

  /**
   * Shows interstitial video for the "Default Interstitial" placement
   */
  public static void showInterstitial() {
    SdkLogger.logApi("showInterstitial");
    showInterstitial(DEFAULT_INTERSTITIAL_PLACEMENT_NAME);
  }

  /**
   * Shows rewarded video for the "Default Rewarded" placement
   */
  public static void showRewardedVideo() {
    SdkLogger.logApi("showRewardedVideo");
    // Unlike the placement overload, this variant calls adUnitsManager on the calling thread
    // instead of posting to the UI thread.
    if (!isInitialized) {
      logNotInitializedWarning();
      return;
    }
    adUnitsManager.show(DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME, AdType.REWARDED_VIDEO);
  }

  public static void testIntegration(Activity activity) {
    if (!isInitialized) {
      logNotInitializedWarning();
    } else {
      SdkLogger.logApi("testIntegration");
      // The check runs as an AsyncTask started with the given activity.
      new IntegrationChecker.IntegrationTestTask().execute(activity);
    }

  }

  /**
   * A second call or an empty app id only logs and returns, leaving earlier state unchanged.
   */
  private static void init(Activity activity,
      String appId,
      String externalUserId,
      PrivacyConsent privacyConsentStatus,
      EventsSender eventsSender) {
    SdkLogger.logApi("init", "appId", appId, "userId", externalUserId, "consent",
        privacyConsentStatus.name());

    if (isInitialized) {
      SdkLogger.logWarning("Attempt to initialize Pam SDK but it has been already initialized!");
      return;
    }
    if (StringUtils.isEmpty(appId)) {
      SdkLogger.logError(
          "Pam SDK cannot be initialized with empty/null appId! Please provide valid value!");
      return;
    }

    // The flag is set only after the app id check, so an empty app id leaves the SDK uninitialized
    // and a later call can retry.
    isInitialized = true;
    Pam.appId = appId;
    sessionId = AndroidUtils.randomUuid();
    Pam.externalUserId = externalUserId;

    EventsSender sender;
    // A null sender selects PamEventsSender bound to the activity; reinitForDebugging can supply
    // another one.
    if (eventsSender == null) {
      sender = new PamEventsSender(activity);
    } else {
      sender = eventsSender;
    }

    Pam.privacyConsentStatus = privacyConsentStatus;
    IntegrationChecker.checkIntegration();
    if (StringUtils.isEmpty(externalUserId)) {
      SdkLogger.logError(
          "Pam initialized without setting User ID. Is this really what you want? Typically, you should call setUserId() before calling Init().");
    }

    final Context applicationContext = activity.getApplicationContext();

    setStrictModeInDebug();

    AdvertisingId.init(applicationContext);
    DeviceInfo.init(applicationContext);
    // The sender is installed before the first event below and before the lifecycle listeners,
    // which fetch it from EventsSenderHolder.
    EventsSenderHolder.setSender(sender);

    ErrorReporter errorReporter = ErrorReporter.getInstance();
    errorReporter.trace("SDK_version", String.valueOf(getPamSdkVersion()));
    errorReporter.trace("MI_version",
        "9");

    MediationInstructionsManager.getInstance().init(applicationContext);

    EventsSenderHolder.getSender().sendEvent(
        new EventsSender.Event("AI", "pc", privacyConsentStatus.name()));

    setupProcessLifecycleReporter(activity);

    // The ad units manager is created last and gets the shared AdsListenerDispatcher, which holds
    // the listeners added through addAdsManagerListener.
    adUnitsManager = new AdUnitsManager();
    adUnitsManager.start(activity, AdsListenerDispatcher.getInstance());
  }

  /**
   * Shows an interstitial for the given placement
   *
   * @param placementName the placement name
   * @see #showInterstitial()
   */
  public static void showInterstitial(final String placementName) {
    if (!isInitialized) {
      logNotInitializedWarning();
    } else {
      // isInitialized is checked on the calling thread, while the placement choice and show run
      // later on the UI thread.
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          SdkLogger.logApi("showInterstitial", "placementName", placementName);

          // A blank name falls back: "  " becomes "Default Interstitial", while " Home " is passed
          // on untrimmed.
          String placement =
              placementName.trim().isEmpty() ? DEFAULT_INTERSTITIAL_PLACEMENT_NAME : placementName;
          adUnitsManager.show(placement, AdType.INTERSTITIAL);
        }
      });
    }
  }


  /**
   * Shows a rewarded video for the given placement
   *
   * @param placementName the placement name
   * @see #showRewardedVideo()
   */
  public static void showRewardedVideo(final String placementName) {
    if (!isInitialized) {
      logNotInitializedWarning();
    } else {
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          SdkLogger.logApi("showRewardedVideo", "placementName", placementName);

          // Same fallback as interstitials, using "Default Rewarded" for blank names.
          String placement = placementName.trim().isEmpty() ? DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME
              : placementName;
          adUnitsManager.show(placement, AdType.REWARDED_VIDEO);
        }
      });
    }
  }

  /**
   * @param placementName the placement name
   * @return true if an ad for that placement is loaded, and false otherwise
   * @see #isLoaded(AdType)
   */
  public static boolean isLoaded(AdType adType, String placementName) {
    SdkLogger.logApi("isLoaded", "adType", adType.name(), "placementName", placementName);
    if (!isInitialized) {
      logNotInitializedWarning();
      return false;
    } else {
      return adUnitsManager.isLoaded(placementName, adType);
    }
  }

  /**
   * Consent level with a numeric code: NON_RESTRICTED is 1 and RESTRICTED is 0, and fromCode maps
   * codes back.
   */
  public enum PrivacyConsent implements Proguard.Keep {
    NON_RESTRICTED(1),
    RESTRICTED(0);

    private int code;

    PrivacyConsent(int code) {
      this.code = code;
    }

    public static PrivacyConsent fromCode(int code) {

      // fromCode(1) gives NON_RESTRICTED, fromCode(0) gives RESTRICTED, and any other code, say 7,
      // fails an assertion first.
      switch (code) {
        case 0:
          return RESTRICTED;
        case 1:
          return NON_RESTRICTED;
        default:
          SdkLogger.assertFailed("Unknwon code:" + code);
          return RESTRICTED; // unrecognized codes are treated as restricted
      }
    }

    public int getCode() {
      return code;
    }
  }
}
