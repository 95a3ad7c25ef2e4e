/*
 * Adapts one IronSource interstitial placement to the mediation AdProvider interface. The
 * constructor takes the placement from the third segment of the ad unit id. It initializes the
 * shared helper right away for auction units, or when the network init policy asks for init on
 * construction; otherwise load may initialize on first load. load registers this object with the
 * helper as the listener, so SDK callbacks return through its AdListener methods and are forwarded
 * to the AdProviderEvents callback. The bidder token is cached once a non-null value is fetched.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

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
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.events.AdProviderEvents;

public class IronSourceInterstitialProvider implements AdProvider, BidderTokenSource, IronSourceHelper.IronSourceExtendedAdListener, Proguard.KeepMethods {
    private final AdType adType = AdType.INTERSTITIAL;
    private final String appKey;
    private final String placementId;
    private final AdProviderEvents callback;
    private final AppMediationSettings mediationSettings;
    /**
     * Null means no token has been fetched yet or the last fetch returned null, so a failed fetch
     * is retried on the next call.
     */
    private String bidderToken;

    public IronSourceInterstitialProvider(AdConfig config, AdProviderEvents callback) {
        this.appKey = config.appId;
        this.placementId = IronSourceHelper.extractSegment(config.adUnitId);
        this.mediationSettings = config.settings;
        this.callback = callback;
        // Auction units always initialize at construction, whatever the configured init policy.
        if (config.adUnitType == AdUnitType.AUCTION) {
            initializeSDK(config.context);
        } else {
            initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        }
    }

    private void initializeSDK(Context context) {
        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");
        SdkLogger.logDebug("Initializing IronSource SDK");

        Activity activity = (Activity) context;
        IronSourceHelper.getInstance().initialize(activity, appKey);
    }

    /**
     * Initializes only when the given mode equals the configured policy. The constructor passes
     * ON_CONSTRUCTION and load passes ON_FIRST_LOAD, so for a given policy only one of these sites
     * can match. Repeats are harmless because the helper's initialize acts once.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode adNetworkInitializationMode) {
        if (adNetworkInitializationMode == mediationSettings.getAdNetworksInitializationPolicy()) {
            initializeSDK(context);
        }
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getName() {
        return "IronSource";
    }

    /**
     * The first call may block for up to about two seconds while the helper polls the SDK.
     */
    @Override
    public String getBidderToken() {
        if (this.bidderToken != null) {
            return this.bidderToken;
        }
        this.bidderToken = IronSourceHelper.fetchBiddingToken();
        return this.bidderToken;
    }

    @Override
    public void load(Context context, String adMarkup) {
        SdkLogger.logEntered(appKey + ":" + placementId);
        try {
            // Load-requested is reported before init and loading, so any failure event follows it.
            callback.onLoadRequested();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            IronSourceHelper.getInstance().loadAd(context, new AdInstanceKey(AdType.INTERSTITIAL, placementId), this, adMarkup);
        } catch (Throwable e) {
            SdkLogger.logError("error: ", e);
            // Reports "EXCEPTION:" plus the exception's message, for example "EXCEPTION:boom".
            callback.onLoadFailed("EXCEPTION:" + e.getMessage());
        }
    }

    @Override
    public void onClicked() {
        callback.onClicked();
    }

    @Override
    public void onClosed() {
        callback.onClosed();
    }

    /**
     * The single-argument failure callbacks delegate with "UNKNOWN" as the detail.
     */
    @Override
    public void onFailedToLoad(AdError errorCode) {
        onFailedToLoad(errorCode, "UNKNOWN");
    }

    @Override
    public void onFailedToShow(AdError errorCode) {
        onFailedToShow(errorCode, "UNKNOWN");
    }

    @Override
    public void onImpression() {
        callback.onImpression();
    }

    /**
     * The argument is ignored; only the loaded event is forwarded.
     */
    @Override
    public void onLoaded(String segmentName) {
        callback.onLoaded();
    }

    @Override
    public void onNoLongerAvailable() {
        // ignored
    }

    @Override
    public void onOpened() {
        callback.onOpened();
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        // ignored for interstitial
    }

    @Override
    public void setListener(AdListener adListener) {
        callback.setListener(adListener);
    }

    /**
     * Checks readiness first. If not ready, it reports "not ready" and never calls the SDK's show.
     */
    @Override
    public void showAd(Context context) {
        try {
            SdkLogger.logEntered(appKey + ":" + placementId);
            callback.onShowRequested();
            AdInstanceKey adInstanceKey = new AdInstanceKey(AdType.INTERSTITIAL, placementId);
            boolean adReady = IronSourceHelper.getInstance().isAdReady(adInstanceKey);
            if (!adReady) {
                SdkLogger.logWarning("Not available");
                callback.onShowFailed("not ready");
            } else {
                IronSourceHelper.getInstance().showAd(adInstanceKey);
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            callback.onShowFailed(e.getMessage());
        }
    }

    @Override
    public void destroy() {
        // ignored
    }

    /**
     * Only the detail string is forwarded, for example "509:No ads"; the AdError category is
     * dropped for interstitial load failures.
     */
    @Override
    public void onFailedToLoad(AdError errorCode, String detailedMessage) {
        callback.onLoadFailed(detailedMessage);
    }

    @Override
    public void onFailedToShow(AdError errorCode, String detailedMessage) {
        try {
            SdkLogger.logEntered(appKey + ":" + placementId + ": " + errorCode.name());
            // For example, SHOW_FAILED with detail "1022:msg" reports "AdError: SHOW_FAILED,
            // InternalError: 1022:msg".
            callback.onShowFailed(String.format("AdError: %s, InternalError: %s", errorCode.name(), detailedMessage));
        } catch (Throwable e) {
            // Errors thrown while reporting are sent to ErrorReporter rather than propagating back
            // into the helper's SDK callback.
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }
}
