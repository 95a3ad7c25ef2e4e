/*
 * Adapts Unity Ads full-screen placements to mediation, handling both plain loads and bid-payload
 * loads, and supplies a bidder token. The static latch, started flag, single-thread executor and
 * last consent are shared by every instance, so Unity is started once per process. Loads run on
 * the executor: loadAd may start and wait for initialization, pushes consent metadata, then calls
 * UnityAds.load with or without ad markup. A bid load records an objectId that showAd passes back
 * to Unity. The inner listeners forward Unity callbacks to the event handler; the show callbacks
 * ignore other placements.
 */
package com.melravo.sdk.providers.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.events.AdProviderEvents;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnityFullScreenAdProvider implements AdProvider, BidderTokenSource, Proguard.KeepMethods {
    /**
     * Either init callback counts it down once. A failed init replaces it, so the retry started by
     * a later load waits again.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Claimed by the first initialize attempt and cleared again only when Unity reports a failed
     * init.
     */
    private static AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * One thread for all instances, so construction-time initialization and every load run in
     * order, one at a time.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The consent value last pushed to Unity; it starts null, so the first load always pushes
     * consent.
     */
    private static Pam.PrivacyConsent lastConsent;
    private final AdType adType;

    private final AppMediationSettings settings;
    private final String placementId;
    private final String gameId;
    private final UnityLoadListener loadListener;
    private final UnityShowListener showListener;
    private final AdProviderEvents eventHandler;
    /**
     * Cached after the first non-null fetch and reused for every later request.
     */
    private String bidderToken;
    /**
     * Set by each bid load and cleared by each plain load; showAd passes it to Unity when present.
     */
    private String objectId;

    public UnityFullScreenAdProvider(AdConfig config, AdProviderEvents events) {

        // The placement is the second colon-separated part of the ad unit id.
        this.placementId = UnityPlacementParser.extractPlacementId(config.adUnitId);
        this.adType = config.adType;
        this.settings = config.settings;
        this.gameId = config.appId;
        this.eventHandler = events;

        this.loadListener = new UnityLoadListener();
        this.showListener = new UnityShowListener();

        initializeOnConstructIfNeeded(config.context);
    }

    private void loadAd(Context context, String payload) {
        try {
            initializeOnLoadIfNeeded(context);

            // Covers a wait that timed out, a failed init, and the API-level bail-out in the init
            // method.
            if (!UnityAds.isInitialized()) {
                eventHandler.onLoadFailedWithError("not initialized", AdError.NOT_CONFIGURED);
                return;
            }
            SdkLogger.logEntered("Unity Load Runner");
            setConsentToUnity(context);
            if (payload == null) {
                // Cleared so that a later show does not send the objectId of an earlier bid load.
                objectId = null;
                UnityAds.load(placementId, loadListener);
            } else {
                UnityAdsLoadOptions loadOptions = getLoadOptionsForBidPayload(payload);
                UnityAds.load(placementId, loadOptions, loadListener);
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            eventHandler.onLoadFailedWithError(t.getMessage(), AdError.INTERNAL_ERROR);
        }
    }

    private UnityAdsLoadOptions getLoadOptionsForBidPayload(String payload) {
        // A fresh UUID per bid load lets Unity match the later show to this markup.
        objectId = UUID.randomUUID().toString();
        UnityAdsLoadOptions loadOptions = new UnityAdsLoadOptions();
        loadOptions.setAdMarkup(payload);
        loadOptions.setObjectId(objectId);
        return loadOptions;
    }

    public static String getSdkVersion() {
        return UnityAds.getVersion();
    }

    private UnityAdsShowOptions getUnityShowOptionsForBidPayload() {
        // Null means the last load was a plain one, so the show goes ahead without options.
        if (objectId == null) {
            return null;
        }
        UnityAdsShowOptions showOptions = new UnityAdsShowOptions();
        showOptions.setObjectId(objectId);
        return showOptions;
    }

    private void initializeOnConstructIfNeeded(Context context) {
        if (settings.getAdNetworksInitializationPolicy()
                != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
            return;
        }

        // Runs on the executor so that construction does not block on Unity's init wait.
        executor.submit(() -> initializeInBackground(context));
    }

    private void initializeOnLoadIfNeeded(Context context) {
        if (settings.getAdNetworksInitializationPolicy()
                != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
            return;
        }
        // Called from loadAd on the executor thread, so blocking on the init latch here does not
        // hold up the caller of load.
        waitForUnityAdsInitializeIfNeeded(context);
    }

    private void notifyAdLoaded() {
        eventHandler.onLoaded();
    }

    private void setConsentToUnity(Context context) {
        Pam.PrivacyConsent privacyConsent = Pam.getPrivacyConsent();
        // lastConsent is static, so consent is written once per change for the whole process.
        if (lastConsent == privacyConsent) {
            return;
        }
        lastConsent = privacyConsent;

        SdkLogger.logDebug("Setting unity consent to: " + privacyConsent.name());
        // Both keys get the same value: true only for NON_RESTRICTED.
        boolean allow = (privacyConsent == Pam.PrivacyConsent.NON_RESTRICTED);

        // Each key goes into its own MetaData object, which is committed before the next one is
        // built.
        MetaData metaData = new MetaData(context);
        metaData.set("privacy.consent", allow);
        metaData.commit();

        metaData = new MetaData(context);
        metaData.set("gdpr.consent", allow);
        metaData.commit();
    }

    private void setGoogleFamilyCompliance(Context context) {
        MetaData metaData = new MetaData(context);
        metaData.set("privacy.mode", "none");
        metaData.commit();
    }

    private synchronized void waitForUnityAdsInitializeIfNeeded(Context context) {
        // Only the caller that flips the flag runs initialize; every other caller returns at once
        // without waiting on the latch.
        if (initStarted.getAndSet(true)) {
            SdkLogger.logDebug("UnityAds init already called - skipping.");
            return;
        }

        // The flag stays set on this path, so later calls skip initialization too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Unity supports SDK 19 and up");
            return;
        }

        if (UnityAds.isInitialized()) {
            return;
        }

        try {
            SdkLogger.logDebug("UnityAds initializing...");
            setGoogleFamilyCompliance(context);
            UnityAds.initialize(context, gameId, settings.isInTestMode(),
                    new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            SdkLogger.logEntry();
                            // Releases both this method's wait and any getBidderToken call waiting
                            // on the same latch.
                            initLatch.countDown();
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                            SdkLogger.logEntry();
                            initLatch.countDown();
                            // A new latch and a cleared flag let a later call start initialize
                            // again and wait for it.
                            initLatch = new CountDownLatch(1);
                            initStarted.set(false);
                            SdkLogger.logError("Failed to initialize: " + message);
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "UnityAds init failed: " + message);
                        }
                    });
            // Wait a limited time so that a missing Unity callback cannot block forever.
            initLatch.await(settings.getUnityExactSecondsToWaitForInit(),
                    TimeUnit.SECONDS);
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getBidderToken() {
        // A null token is not cached, so the next call waits and asks Unity again.
        if (bidderToken != null) {
            return bidderToken;
        }

        try {
            // Wait a limited time so that an uninitialized Unity SDK cannot block forever.
            initLatch.await(settings.getUnityExactSecondsToWaitForInit(),
                    TimeUnit.SECONDS);
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
        // Fetched even when the wait timed out, so the value can be null.
        bidderToken = UnityAds.getToken();
        return bidderToken;
    }

    @Override
    public void load(Context context, String payload) {
        SdkLogger.logEntry();

        eventHandler.onLoadRequested();
        // Below the API level, load fails at once with INVALID_REQUEST and nothing is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Unity supports SDK 19 and up");
            eventHandler.onLoadFailedWithError("Unity supports SDK 19 and up", AdError.INVALID_REQUEST);
            return;
        }

        // Returns at once; success or failure arrives later through eventHandler, from the
        // executor or from Unity's callbacks.
        executor.submit(() -> loadAd(context, payload));
    }

    @Override
    public void setListener(AdListener listener) {
        eventHandler.setListener(listener);
    }

    @Override
    public void showAd(Context context) {
        try {
            SdkLogger.logEntered(placementId);

            eventHandler.onShowRequested();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Unity supports SDK 19 and up");
                eventHandler.onShowFailed("Unity supports SDK 19 and up");
                return;
            }

            UnityAdsShowOptions showOptions = getUnityShowOptionsForBidPayload();
            if (showOptions == null) {
                // The context must be an Activity; any other type throws ClassCastException, which
                // is caught below and reported as a show failure.
                UnityAds.show((Activity) context, placementId, showListener);
            } else {
                UnityAds.show((Activity) context, placementId, showOptions, showListener);
            }
        } catch (Throwable t) {
            SdkLogger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            eventHandler.onShowFailed("exception");
        }
    }

    private void initializeInBackground(Context context) {
        waitForUnityAdsInitializeIfNeeded(context);
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getName() {
        return "Unity";
    }

    private class UnityShowListener implements IUnityAdsShowListener {

        @Override
        public void onUnityAdsShowClick(String placement) {
            // Show callbacks for other placement ids are ignored here and in the methods below.
            if (placementId.equals(placement)) {
                eventHandler.onClicked();
            }
        }

        @Override
        public void onUnityAdsShowComplete(String placement, UnityAds.UnityAdsShowCompletionState state) {
            if (!placementId.equals(placement)) {
                return;
            }
            SdkLogger.logEntered(placementId + " " + state.name());

            // The reward fires only for rewarded ads with the COMPLETED state; other completion
            // states just close.
            if (adType == AdType.REWARDED_VIDEO && state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                eventHandler.onRewardedVideoCompleted();
            }

            // Closed is sent after any reward, whatever the completion state.
            eventHandler.onClosed();
        }

        @Override
        public void onUnityAdsShowFailure(String placement, UnityAds.UnityAdsShowError error, String message) {
            if (!placementId.equals(placement)) {
                return;
            }
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "UnityAdsErrorCalled: " + error.name() + " on: " + placement);

            // The error is always reported, but the show failure only reaches the handler while
            // Unity is initialized.
            if (!UnityAds.isInitialized()) {
                return;
            }

            eventHandler.onShowFailed(error.name());
        }

        @Override
        public void onUnityAdsShowStart(String placement) {
            if (placementId.equals(placement)) {
                eventHandler.onShown();
            }
        }
    }

    private class UnityLoadListener implements IUnityAdsLoadListener {
        @Override
        public void onUnityAdsAdLoaded(String placement) {
            // Unlike the show callbacks, this does not check the placement id.
            notifyAdLoaded();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placement, UnityAds.UnityAdsLoadError error, String message) {
            SdkLogger.logEntered(placement + ": " + message);
            // Every Unity load error is surfaced as NO_FILL, with the message in the form
            // "error:message".
            eventHandler.onLoadFailedWithError(error + ":" + message, AdError.NO_FILL);
            SdkLogger.logError("Failed to load: " + message);
        }
    }
}
