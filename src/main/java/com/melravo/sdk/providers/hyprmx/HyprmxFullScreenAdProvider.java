/*
 * Adapts HyprMX placements to the mediation AdProvider contract for full-screen and rewarded ads.
 * Initialization is delegated to the shared HyprmxInitializer and triggered at construction or on
 * first load, depending on the settings policy. Each load then starts a thread that waits for
 * initialization before fetching the placement and requesting an ad. Placement callbacks arrive on
 * this instance and are forwarded to the AdProviderEvents listener, and showAd plays the placement
 * kept from the last load.
 */
package com.melravo.sdk.providers.hyprmx;

import android.content.Context;

import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.core.HyprMXState;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.events.AdProviderEvents;

public class HyprmxFullScreenAdProvider
        implements AdProvider,
        RewardedPlacementListener,
        Proguard.KeepMethods {


    private final AdType adType;
    private final String appId;
    private final String placementId;
    private final AppMediationSettings settings;
    private final AdProviderEvents listener;

    /**
     * Set by a load once initialization has completed; while it is null, showAd fails with "not
     * ready".
     */
    private Placement placement;

    public HyprmxFullScreenAdProvider(AdConfig config, AdProviderEvents hyprmxEvents) {
        this.adType = config.adType;
        this.appId = config.appId;
        // Keeps only the text after the first colon: "app:video" gives "video", and "a:b:c" gives
        // "b". An ad unit id with no colon throws ArrayIndexOutOfBoundsException here, so the
        // constructor fails.
        this.placementId = config.adUnitId.split(":")[1];
        this.settings = config.settings;
        this.listener = hyprmxEvents;
        // Starts initialization now only when the configured policy is the construction mode.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void load(Context context, String adId) {
        try {
            SdkLogger.logEntry();
            listener.onLoadRequested();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // A new thread per load keeps the caller from blocking while awaitInit waits for up to
            // the network's load timeout.
            new Thread(() -> performLoad(HyprmxFullScreenAdProvider.this)).start();
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            listener.onLoadFailed("EXCEPTION:" + e.getMessage());
        }
    }

    private void performLoad(HyprmxFullScreenAdProvider placementListener) {
        try {
            // A latch released by INITIALIZATION_COMPLETE loads the ad, and a latch released by a
            // failed initialization gives "INIT_TIMED_OUT". If the latch is not released within
            // the timeout, the load fails with "TIMED_OUT".
            if (HyprmxInitializer.awaitInit(settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.HYPRMX))) {

                if (HyprMX.INSTANCE.getInitializationState() != HyprMXState.INITIALIZATION_COMPLETE) {
                    SdkLogger.logError("Load called but not initialized. failing load.");
                    this.listener.onLoadFailed("INIT_TIMED_OUT");
                    return;
                }

                placement = HyprMX.INSTANCE.getPlacement(placementId);
                // The listener is attached before loadAd, so onAdAvailable or onAdNotAvailable for
                // this request reaches this instance.
                placement.setPlacementListener(placementListener).loadAd();

            } else {
                this.listener.onLoadFailed("TIMED_OUT");
            }

        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            this.listener.onLoadFailed("EXCEPTION_WHILE_INIT:" + e.getMessage());
        }
    }

    public static String getSdkVersion() {
        return HyprmxInitializer.getSdkVersion();
    }

    @Override
    public String getName() {
        return "HyprMX";
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onAdAvailable(Placement p) {
        listener.onLoaded();
    }

    @Override
    public void onAdClosed(Placement p, boolean adFinished) {
        listener.onClosed();
    }

    @Override
    public void onAdDisplayError(Placement p, HyprMXErrors error) {
        listener.onShowFailed(error.name());
    }

    @Override
    public void onAdExpired(Placement p) {
        // The placement field stays set after expiry; showAd's isAdAvailable check then rejects
        // it.
        listener.onNoLongerAvailable();
    }

    @Override
    public void onAdNotAvailable(Placement p) {
        // No fill arrives here and is reported as a load failure that names the placement.
        listener.onLoadFailed("failed to load ad for placement: " + p.getName());
    }

    @Override
    public void onAdRewarded(Placement p, String name, int amount) {
        SdkLogger.logEntry();
        SdkLogger.assertTrue(adType == AdType.REWARDED_VIDEO);
        // The amount is passed as text, so 5 becomes "5"; the assertion expects rewards only on
        // rewarded-video providers.
        Reward reward = new Reward(name, String.valueOf(amount));
        listener.onRewardedVideoCompleted(reward);
    }

    @Override
    public void onAdStarted(Placement p) {
        listener.onShown();
    }

    @Override
    public void setListener(AdListener l) {
        listener.setListener(l);
    }

    @Override
    public void showAd(Context c) {
        try {
            SdkLogger.logEntry();
            listener.onShowRequested();
            // Rechecks availability at show time, so an ad that has expired since loading fails
            // with "not ready".
            if (placement != null && placement.isAdAvailable()){
                placement.showAd();

            } else {
                listener.onShowFailed("not ready");
            }
        } catch (Throwable e) {
            SdkLogger.logError("error:", e);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            listener.onShowFailed("exception");
        }
    }

    /**
     * Called with the construction mode from the constructor and with the first-load mode on every
     * load. Only the call whose mode matches the configured policy reaches HyprmxInitializer,
     * which itself ignores repeats.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode requestedMode) {
        if (requestedMode == settings.getAdNetworksInitializationPolicy()) {
            HyprmxInitializer.initialize(context, appId, settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.HYPRMX));
        }
    }

    private static String name() {
        return "HyprmxFullScreenAdProvider";
    }
}
