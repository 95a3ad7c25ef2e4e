/*
 * Adapts Ogury interstitial and opt-in video ads to the mediation AdProvider interface, picking
 * the ad object by the configured AdType. load builds a fresh Ogury ad, registers this instance as
 * its listener and starts loading. Ogury then calls the listener methods here, which forward to
 * the AdProviderEvents handler. showAd shows the loaded ad or reports why it cannot. The
 * showInProgress flag, set by showAd and cleared by load, decides whether an Ogury error counts as
 * a load failure or a show failure. SDK start-up happens at construction or on first load, as the
 * settings' policy chooses.
 */
package com.melravo.sdk.providers.ogury;

import android.content.Context;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;
import com.ogury.ed.OguryOptinVideoAd;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;
import com.ogury.sdk.Ogury;
import com.melravo.sdk.common.AndroidUtils;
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
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.events.AdProviderEvents;
import com.melravo.sdk.providers.common.AdEventData;

public class OguryFullScreenAdProvider implements AdProvider,
        OguryInterstitialAdListener, OguryOptinVideoAdListener, Proguard.KeepMethods {

    private final String adUnitId;
    private final String assetKey;
    private final AdType adType;
    private final AppMediationSettings settings;
    private final AdEventData providerInfo;
    private final AdProviderEvents eventHandler;

    private AdListener listener;
    private OguryInterstitialAd interstitialAd;
    private OguryOptinVideoAd rewardedAd;

    /**
     * True between a showAd call and the next load, so onAdError can tell show errors from load
     * errors.
     */
    private boolean showInProgress;

    public OguryFullScreenAdProvider(AdConfig config, AdEventData providerInfo, AdProviderEvents events) {
        showInProgress = false;
        String packageName = config.context.getPackageName();
        SdkLogger.assertTrue(packageName != null);

        adUnitId = config.adUnitId;
        assetKey = config.appId;
        adType = config.adType;
        settings = config.settings;

        this.providerInfo = providerInfo;
        this.eventHandler = events;

        // Starts the SDK here only when the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION; otherwise
        // load does it.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    /**
     * Maps "OF" to onFailedToLoad and "OFS" to onFailedToShow; any other key does nothing.
     * Exceptions thrown by the listener are reported and not rethrown.
     */
    private void dispatchError(String eventKey, AdError error) {
        try {
            switch (eventKey) {
                case "OF":
                    listener.onFailedToLoad(error);
                    break;
                case "OFS":
                    listener.onFailedToShow(error);
                    break;
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    public static String getSdkVersion() {
        return Ogury.getSdkVersion();
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode
            initializationMode) {
        // The constructor and load pass different modes, so only the call that matches the policy
        // starts the SDK. OguryInitializer also ignores every call after its first.
        if (initializationMode == settings.getAdNetworksInitializationPolicy()) {
            OguryInitializer.initializeSdk(context.getApplicationContext(), assetKey);
        }
    }

    public OguryInterstitialAd createInterstitialAdInstance(Context context) {
        return new OguryInterstitialAd(context, adUnitId);
    }

    public OguryOptinVideoAd createRewardedAdInstance(Context context) {
        return new OguryOptinVideoAd(context, adUnitId);
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void load(Context context, String payload) {
        try {
            SdkLogger.logEntry();
            // Cleared so that errors raised during this load are reported as load failures and not
            // show failures.
            showInProgress = false;
            eventHandler.onLoadRequested();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            switch (adType) {
                case INTERSTITIAL:
                    // Each load makes a new ad object and drops any earlier one, so showAd always
                    // checks the latest.
                    interstitialAd = createInterstitialAdInstance(context);
                    interstitialAd.setListener(this);
                    interstitialAd.load();
                    break;
                case REWARDED_VIDEO:
                    rewardedAd = createRewardedAdInstance(context);
                    rewardedAd.setListener(this);
                    rewardedAd.load();
                    break;
                default:
                    // For any other type nothing is loaded and no load event follows the request.
                    SdkLogger.assertFailed("AdType not handled");
            }
        } catch (Throwable t) {
            SdkLogger.logError("error:", t);
            // A synchronous exception is reported as a load failure with the exception's message.
            eventHandler.onLoadFailed(t.getMessage());
        }
    }

    public String name() {
        return "OguryFullScreenAdProvider";
    }

    /**
     * {@link OguryInterstitialAdListener}
     */

    @Override
    public void onAdClicked() {
        eventHandler.onClicked();
    }

    /**
     * {@link OguryInterstitialAdListener}
     */

    @Override
    public void onAdClosed() {
        eventHandler.onClosed();
    }

    /**
     * {@link OguryInterstitialAdListener}
     */

    @Override
    public void onAdDisplayed() {
        eventHandler.onShown();
    }

    /**
     * {@link OguryInterstitialAdListener}
     */

    @Override
    public void onAdError(OguryError error) {
        try {
            SdkLogger.logEntered("failed with code: " + error.getErrorCode()
                    + "message: " + error.getMessage());

            final AdError adError = OguryInitializer.toAdError(error);

            // A timeout is reported as the ad no longer being available.
            if (adError == AdError.TIMEOUT) {
                eventHandler.onNoLongerAvailable();
                return;
            }

            // For example, an error after load but before showAd gives "OF" and onFailedToLoad;
            // after showAd it gives "OFS" and onFailedToShow.
            final String eventKey = showInProgress ? "OFS" : "OF";
            providerInfo.sendEvent(eventKey,
                    "re",
                    error.getErrorCode() + ":" + error.getMessage());

            // Before setListener has run there is no listener, so only the provider event above is
            // sent.
            if (listener != null) {
                // The listener callback is posted to the UI thread, whatever thread Ogury used for
                // this error.
                AndroidUtils.runOnUiThread(() -> dispatchError(eventKey, adError));
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    /**
     * {@link OguryInterstitialAdListener}
     */

    @Override
    public void onAdLoaded() {
        eventHandler.onLoaded();
    }

    @Override
    public void onAdRewarded(OguryReward oguryReward) {
        // The Ogury reward is not read; the event always carries a Reward with two empty strings.
        eventHandler.onRewardedVideoCompleted(new Reward("", ""));
    }

    @Override
    public void setListener(AdListener listener) {
        // Kept here as well as in the handler, because dispatchError calls this field directly.
        this.listener = listener;
        eventHandler.setListener(listener);
    }

    @Override
    public void showAd(Context context) {
        try {
            SdkLogger.logEntry();
            // Set before the checks, so an Ogury error that arrives during or after this call
            // counts as a show failure.
            showInProgress = true;

            eventHandler.onShowRequested();
            // Kept only when adType is neither INTERSTITIAL nor REWARDED_VIDEO.
            String error = "not handled Ad type:" + adType.toString();
            boolean shown = false;

            if (adType == AdType.INTERSTITIAL) {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        shown = true;
                    }
                    // Assigned even after a successful show; it is only reported when shown is
                    // still false.
                    error = "interstitial is not Loaded";
                } else {
                    error = "interstitial is null";
                }
            }

            if (adType == AdType.REWARDED_VIDEO) {
                if (rewardedAd != null) {
                    if (rewardedAd.isLoaded()) {
                        rewardedAd.show();
                        shown = true;
                    }
                    error = "optinVideo is not Loaded";
                } else {
                    error = "optinVideo is null";
                }
            }

            // Reports a failure when the ad object is missing or not loaded, or when the type is
            // unhandled.
            if (!shown) {
                eventHandler.onShowFailed(error);
            }
        } catch (Throwable t) {
            SdkLogger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            // A thrown exception is reported to ErrorReporter and then surfaced as a show failure
            // with its message.
            eventHandler.onShowFailed("error: " + t.getMessage());
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getName() {
        return "Ogury";
    }
}
