/*
 * Connects the Vungle SDK to the mediation AdProvider and BidderTokenSource interfaces for
 * full-screen ads. Each constructor queues a task on a shared single-thread executor that may
 * start Vungle init and block on the static initLatch. Each load queues a task on the same
 * executor, so it runs only after earlier init waits finish; it may init and wait itself, then
 * moves to the UI thread to call Vungle.loadAd. The markup stored by a load chooses which
 * canPlayAd and playAd overloads showAd uses, and Vungle callbacks become adNotifier events.
 */
package com.melravo.sdk.providers.vungle;

import android.content.Context;

import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.events.AdProviderEvents;
import com.melravo.sdk.providers.common.VersionUtils;
import com.vungle.warren.BuildConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VungleFullScreenAdProvider implements AdProvider, BidderTokenSource, Proguard.KeepMethods {

  /**
   * Counted down once, on init success or on init error. An init error replaces it, so the init
   * retried by a later load is waited for again.
   */
  public static CountDownLatch initLatch = new CountDownLatch(1);

  /**
   * Single-threaded, so tasks from every instance run one after another in the order they were
   * submitted, and a load task queued after a constructor's init task starts only when that task's
   * wait has ended.
   */
  public static ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Shared by all instances: the first constructor sets it, and any later config with a different
   * non-null id throws instead.
   */
  private static String appId;

  private final String placementId;
  private final Context context;
  private final AdProviderEvents adNotifier;
  private final AdType adType;
  private final AppMediationSettings settings;

  /**
   * Markup of the last bidding load. It is cleared on load error and by a load without markup, and
   * when non-null showAd uses the markup overloads of canPlayAd and playAd.
   */
  private String adMarkup;

  /**
   * The app id is checked before any field is assigned, so a mismatched config throws before an
   * init task is queued.
   */
  public VungleFullScreenAdProvider(AdConfig adConfig, AdProviderEvents adProviderEvents) {

    adType = adConfig.adType;

    if (appId != null && !appId.equals(adConfig.appId)) {
      throw new IllegalStateException("Vungle App can use only one Vungle app Id.");
    }
    appId = adConfig.appId;
    this.context = adConfig.context;
    this.placementId = adConfig.adUnitId;
    this.settings = adConfig.settings;

    this.adNotifier = adProviderEvents;

    // Submitted rather than run inline, so the constructor returns without blocking on initLatch;
    // the task does nothing unless the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION.
    executor.submit(this::initOnConstruction);
  }

  private void initOnConstruction() {
    waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
  }

  private void loadAdForSlot(Context context, String adMarkup) {
    loadInternal(context, placementId, adMarkup);
  }

  public static String getSdkVersion() {
    return VersionUtils.getVersionName(BuildConfig.class);
  }

  /**
   * A null token or one shorter than 20 characters counts as unavailable, so a 19-character value
   * keeps the polling loop going.
   */
  private boolean isShortToken(String bidToken) {
    return bidToken == null || bidToken.length() < 20;
  }

  /**
   * Blocks the calling thread, polling Vungle every 100 ms until a token of at least 20 characters
   * appears or more than 10000 ms have passed. If a token appears on the third call, about 200 ms
   * have elapsed. On timeout the short or null value is reported and still returned.
   */
  @Override
  public String getBidderToken() {

    long start;
    String bidderToken;
    start = System.currentTimeMillis();

    long elapsedMs;
    do {
      bidderToken = Vungle.getAvailableBidTokens(context);
      if (isShortToken(bidderToken)) {
        ThreadUtils.sleep(100);
      }
      // Measured after the sleep, so the loop checks the time used so far; the last pass can
      // overrun 10000 ms by one sleep plus one call.
      elapsedMs = System.currentTimeMillis() - start;
    } while (isShortToken(bidderToken) && elapsedMs <= 10000);

    SdkLogger
        .logDebug("Bidding token " + (!isShortToken(bidderToken) ? "AVAILABLE" : "UNAVAILABLE")
            + " after " + elapsedMs + " ms");
    if (isShortToken(bidderToken)) {
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION,
          "Vungle sdk provided null or short bidding token: " + bidderToken);
    }

    return bidderToken;
  }

  /**
   * Only onLoadRequested runs on the caller's thread. If submission throws, the error is reported
   * but no load-failed event is sent.
   */
  @Override
  public void load(Context context, String adMarkup) {
    try {
      SdkLogger.logEntry();
      adNotifier.onLoadRequested();
      executor.submit(() -> loadAfterInit(context, adMarkup));
    } catch (Throwable e) {
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
    }
  }

  @Override
  public void setListener(AdListener listener) {
    adNotifier.setListener(listener);
  }

  /**
   * @param context is not used here but is required by the interface.
   */
  @Override
  public void showAd(Context context) {
    try {
      adNotifier.onShowRequested();
      boolean isReady =
          adMarkup == null
              ? Vungle.canPlayAd(placementId)
              : Vungle.canPlayAd(placementId, adMarkup);

      if (isReady) {

        PlayAdCallback adListener =
            new PlayAdCallback() {

              @Override
              public void onAdStart(String id) {
                SdkLogger.logEntry();
                adNotifier.onOpened();

              }

              @Override
              public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                SdkLogger.logEntry();
                notifyAdEnd(completed, isCTAClicked);
              }

              @Override
              public void onError(String id, VungleException exception) {
                SdkLogger.logEntry();
                SdkLogger.logError("Failed to play ad: ", exception);
                adNotifier.onShowFailed(exception.getLocalizedMessage());

                ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, exception);
              }

              @Override
              public void onAdClick(String id) {
              }

              @Override
              public void onAdRewarded(String id) {
              }

              @Override
              public void onAdLeftApplication(String id) {
              }

              // The impression comes from onAdViewed; onAdStart only reports the ad as opened.
              @Override
              public void onAdViewed(String id) {
                SdkLogger.logEntry();
                adNotifier.onImpression();
              }

              @Override
              public void creativeId(String s) {
              }

              @Override
              public void onAdEnd(String s) {
              }
            };
          if (adMarkup == null) {
            Vungle.playAd(placementId, null, adListener);
          } else {
            Vungle.playAd(placementId, adMarkup, null, adListener);
          }
      } else {
        ErrorReporter.getInstance()
            .reportException(HandledExceptionKeys.ILLEGAL_STATE,
                new IllegalStateException("Expecting ad to be ready but got can't play: " + placementId));
        adNotifier.onShowFailed("not ready");
      }
    } catch (Throwable e) {
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
      adNotifier.onShowFailed("exception");
    }
  }

  /**
   * Nothing is released here; the static executor, latch and appId outlive every instance.
   */
  @Override
  public void destroy() {
  }

  public AdType getAdType() {
    return adType;
  }

  @Override
  public String getName() {
    return "Vungle";
  }

  /**
   * Runs on the UI thread. Consent is pushed before each load: only NON_RESTRICTED maps to
   * OPTED_IN, any other value maps to OPTED_OUT, and that same status is also passed as the CCPA
   * status.
   */
  private void loadInternal(Context context, String slotId, String adMarkup) {
    try {

      Vungle.Consent consentStatus = Pam.getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED
          ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
      Vungle.updateConsentStatus(consentStatus, "1.0.0");
      Vungle.updateCCPAStatus(consentStatus);

      LoadAdCallback callback =
          new LoadAdCallback() {

            @Override
            public void onAdLoad(String id) {
              SdkLogger.logEntered(id);
              adNotifier.onLoaded();
            }

            @Override
            public void onError(String id, VungleException exception) {
              SdkLogger.logEntered(id + ": " + exception.getLocalizedMessage() + exception.getExceptionCode());
              // Clearing the markup makes a later showAd use the overloads without markup.
              VungleFullScreenAdProvider.this.adMarkup = null;
              adNotifier.onLoadFailedWithError(
                  exception.getExceptionCode() + ":" + exception.getMessage(), AdError.NO_FILL);
              SdkLogger.logError("Failed to load: ", exception);
            }
          };

      // The field is set before loadAd, so a showAd that follows onLoaded sees the markup from
      // this load.
      if (adMarkup == null) {
        this.adMarkup = null;
        Vungle.loadAd(slotId, callback);
      } else {
        this.adMarkup = adMarkup;
        Vungle.loadAd(slotId, adMarkup, null, callback);
      }
    } catch (Throwable e) {
      SdkLogger.logError("error: ", e);
      adNotifier.onLoadFailed(e.getMessage());
    }
  }

  /**
   * Events fire in the order reward, click, close. The reward fires only for a completed
   * REWARDED_VIDEO ad, so an interstitial that completes with a CTA click sends onClicked and then
   * onClosed.
   */
  private void notifyAdEnd(boolean completed, boolean isCTAClicked) {
    try {
      if (completed && adType == AdType.REWARDED_VIDEO) {
        adNotifier.onRewardedVideoCompleted();
      }
      if (isCTAClicked) {
        adNotifier.onClicked();
      }
      adNotifier.onClosed();
    } catch (Throwable t) {
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
    }
  }

  /**
   * Acts only when Vungle is not initialized and the given mode equals the configured policy, so
   * only one of the two callers, construction or first load, ever starts init. It then blocks the
   * executor thread for up to getVungleMaxSecondsToWaitForInit seconds.
   */
  private void waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode mode) {
    if (!Vungle.isInitialized() && mode == settings.getAdNetworksInitializationPolicy()) {
      try {
        VungleSettings vSettings = new VungleSettings.Builder().build();
        Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
          @Override
          public void onSuccess() {
            SdkLogger.logEntry();
            initLatch.countDown();
          }

          @Override
          public void onError(final VungleException exception) {
            try {
              SdkLogger.logEntry();
              initLatch.countDown();
              initLatch = new CountDownLatch(1);
              SdkLogger.logError("Failed to initialize: ", exception);
              ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION,
                  "Vungle init failed: " + exception.getLocalizedMessage(), exception);
            } catch (Throwable t) {
              SdkLogger.logError("Thrown while failed to initialize: ", t);
            }
          }

          @Override
          public void onAutoCacheAdAvailable(final String placementId) {

          }
        }, vSettings);

        // The await result is ignored, so a timeout looks the same as a finished init;
        // loadAfterInit checks isInitialized itself afterwards.
        initLatch.await(settings.getVungleMaxSecondsToWaitForInit(), TimeUnit.SECONDS);

      } catch (Throwable t) {
        SdkLogger.logError("error: ", t);
        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
      }
    }
  }

  /**
   * Runs on the executor. After the optional wait, the load goes ahead only if Vungle reports it
   * is initialized; otherwise it fails with NOT_CONFIGURED. Any throw is reported and sent as
   * INTERNAL_ERROR.
   */
  private void loadAfterInit(final Context context, final String adMarkup) {
    try {
      waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
      if (Vungle.isInitialized()) {
        // Vungle.loadAd is called on the UI thread, not on the executor.
        AndroidUtils.runOnUiThread(() -> loadAdForSlot(context, adMarkup));
      } else {
        adNotifier.onLoadFailedWithError("not initialized", AdError.NOT_CONFIGURED);
      }
    } catch (Throwable e) {
      SdkLogger.logError("error: ", e);
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, e);
      adNotifier.onLoadFailedWithError(e.getMessage(), AdError.INTERNAL_ERROR);
    }
  }
}
