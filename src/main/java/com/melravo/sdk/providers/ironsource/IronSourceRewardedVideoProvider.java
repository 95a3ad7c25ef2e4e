/*
 * Adapts one IronSource rewarded-video placement to the mediation AdProvider interface, following
 * the same pattern as the interstitial provider. The constructor derives the placement from the ad
 * unit id and may initialize the shared helper. load registers this object with the helper, and
 * SDK callbacks come back through its AdListener methods to the AdProviderEvents callback. Unlike
 * the interstitial provider, it forwards the AdError category with load and show failures and
 * passes reward completion on. Several callbacks also log the app key and placement.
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
import com.melravo.sdk.providers.common.AdEventData;

public class IronSourceRewardedVideoProvider implements AdProvider, BidderTokenSource, IronSourceHelper.IronSourceExtendedAdListener, Proguard.KeepMethods {
    private final AdType adType = AdType.REWARDED_VIDEO;

    private final String appKey;
    private final String placementId;
    private final AdProviderEvents callback;
    private final AppMediationSettings mediationSettings;
    /**
     * Null means not yet fetched or the last fetch returned null; only a non-null token is reused.
     */
    private String bidderToken;

    public IronSourceRewardedVideoProvider(AdConfig config, AdEventData adEventData, AdProviderEvents callback) {
        this.appKey = config.appId;
        this.placementId = IronSourceHelper.extractSegment(config.adUnitId);
        this.mediationSettings = config.settings;
        this.callback = callback;
        // Auction units initialize at construction regardless of policy; other units defer to the
        // configured mode.
        if (config.adUnitType == AdUnitType.AUCTION) {
            initializeSDK(config.context);
        } else {
            initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        }
    }

    public static String getSdkVersion() {
        return IronSourceHelper.getSdkVersion();
    }

    private void initializeSDK(Context context) {
        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");
        SdkLogger.logDebug("Initializing IronSource SDK");

        Activity activity = (Activity) context;
        IronSourceHelper.getInstance().initialize(activity, appKey);
    }

    /**
     * Matches the passed mode against the configured policy. Construction and first load pass
     * different modes, so only one site initializes; the helper ignores repeats.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode adNetworkInitializationMode) {
        if (adNetworkInitializationMode == this.mediationSettings.getAdNetworksInitializationPolicy()) {
            initializeSDK(context);
        }
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * The first successful call may block up to about two seconds polling the SDK; later calls
     * return the cached token.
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
        try {
            SdkLogger.logEntered(appKey + ":" + placementId);
            // Reported before init and loading, so any failure event comes after the request
            // event.
            callback.onLoadRequested();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            IronSourceHelper.getInstance().loadAd(context, new AdInstanceKey(AdType.REWARDED_VIDEO, placementId), this, adMarkup);
        } catch (Throwable e) {
            SdkLogger.logError("error: ", e);
            // Any exception is reported as the fixed string "INTERNAL_ERROR", not the exception's
            // message.
            callback.onLoadFailed(AdError.INTERNAL_ERROR.name());
        }
    }

    @Override
    public void onClicked() {
        SdkLogger.logEntered(appKey + ":" + placementId);
        callback.onClicked();
    }

    @Override
    public void onClosed() {
        SdkLogger.logEntered(appKey + ":" + placementId);
        callback.onClosed();
    }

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
        SdkLogger.logEntered(appKey + ":" + placementId);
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
        SdkLogger.logEntered(appKey + ":" + placementId);
        callback.onOpened();
    }

    /**
     * The reward object is not passed on; the callback only learns that the video completed.
     */
    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        SdkLogger.logEntry();
        callback.onRewardedVideoCompleted();
    }

    @Override
    public void setListener(AdListener adListener) {
        callback.setListener(adListener);
    }

    /**
     * An ad that is not ready fails with INVALID_REQUEST without calling the SDK's show. An
     * exception, including one from isAdReady, is reported and surfaces as the fixed message
     * "exception".
     */
    @Override
    public void showAd(Context context) {
        try {
            SdkLogger.logEntered(appKey + ":" + placementId);
            callback.onShowRequested();
            AdInstanceKey adInstanceKey = new AdInstanceKey(AdType.REWARDED_VIDEO, placementId);
            boolean adReady = IronSourceHelper.getInstance().isAdReady(adInstanceKey);
            if (!adReady) {
                callback.onShowFailedWithError("not ready", AdError.INVALID_REQUEST);
            } else {
                IronSourceHelper.getInstance().showAd(adInstanceKey);
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            callback.onShowFailed("exception");
        }
    }

    @Override
    public void destroy() {
        // ignored
    }

    @Override
    public String getName() {
        return "IronSource";
    }

    /**
     * Keeps both the "code:message" detail and the mapped AdError, for example "509:No ads" with
     * NO_FILL.
     */
    @Override
    public void onFailedToLoad(AdError errorCode, String detailedMessage) {
        callback.onLoadFailedWithError(detailedMessage, errorCode);
    }

    @Override
    public void onFailedToShow(AdError errorCode, String detailedMessage) {
        try {
            SdkLogger.logEntered(appKey + ":" + placementId + ": " + errorCode.name());
            // Exceptions thrown here are caught and reported, so they do not propagate into the
            // helper's SDK callback.
            callback.onShowFailedWithError(detailedMessage, errorCode);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private String name() {
        return "IronSourceRewardedVideoProvider";
    }
}
