/*
 * Adapts an Audience Network interstitial to the mediation AdProvider interface. The provider is
 * its own ad listener and forwards each callback to the AdProviderEvents tracker. SDK init runs on
 * construction or on first load, whichever the app's initialization policy names. Each load sets
 * the privacy data-processing options, replaces the previous InterstitialAd with a fresh one and
 * starts loading it with an optional bid. showAd then checks that the current instance is loaded
 * and not invalidated. Thrown load and show errors are reported to the tracker and the error
 * reporter instead of being propagated.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.events.AdProviderEvents;

public class FacebookInterstitialProvider implements AdProvider, BidderTokenSource, InterstitialAdListener, Proguard.KeepMethods {

    private final String placementId;
    private final Context context;
    /**
     * Cached after the first non-null lookup. A null result is not cached, so the lookup runs
     * again on the next call.
     */
    private String bidderToken;
    /**
     * Null until the first load, then replaced by a new instance on every load.
     */
    private InterstitialAd interstitialAd;

    private final AdProviderEvents adTracker;
    private final AppMediationSettings settings;

    public FacebookInterstitialProvider(AdConfig config, AdProviderEvents adTracker) {
        // The application context is kept for bidder token lookups, while the init call below uses
        // the context from config.
        context = config.context.getApplicationContext();
        placementId = config.adUnitId;
        settings = config.settings;
        this.adTracker = adTracker;
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    /**
     * Calls the shared helper only when the app policy equals the requested moment. The helper
     * itself starts SDK init at most once per process, across both providers.
     */
    private void initializeSDKIfNeeded(Context ctx, AdNetworkInitializationMode requestedMode) {
        AdNetworkInitializationMode mode = settings.getAdNetworksInitializationPolicy();
        if (mode == requestedMode) {
            FacebookSdkHelper.initialize(ctx);
        }
    }

    /**
     * Factory used by load to make a new ad object for every load.
     */
    public InterstitialAd createInterstitialAdInstance(Context context, String placementId) {
        return new InterstitialAd(context, placementId);
    }

    @Override
    public void destroy() {
        try {
            if (interstitialAd != null) {
                SdkLogger.logDebug("Destroying: " + interstitialAd.getClass().getSimpleName());
                interstitialAd.destroy();
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_DESTROYING_ADD, t);
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public void setListener(AdListener listener) {
        adTracker.setListener(listener);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        adTracker.onImpression();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        adTracker.onOpened();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        adTracker.onClosed();
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        SdkLogger.logEntered("failed with code: " + adError.getErrorMessage());
        AdError error = FacebookSdkHelper.toAdError(adError.getErrorCode());
        String adErrorDescription = adError.getErrorCode() + ":" + adError.getErrorMessage();
        adTracker.onLoadFailedWithError(adErrorDescription, error);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adTracker.onLoaded();
    }

    @Override
    public void onAdClicked(Ad ad) {
        adTracker.onClicked();
    }

    @Override
    public String getBidderToken() {
        if (bidderToken != null) {
            return bidderToken;
        }
        bidderToken = BidderTokenProvider.getBidderToken(context);
        return bidderToken;
    }

    /**
     * Only the bid parameter is attached to the load, not the cached bidder token.
     */
    @Override
    public void load(Context context, String bid) {
        try {
            SdkLogger.logEntry();
            adTracker.onLoadRequested();
            // The init runs here only under the first-load policy, and it must come before the ad
            // instance is created.
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            String countryCode = DeviceInfo.getInstance(context).getCountryCode();
            Pam.PrivacyConsent privacyConsent = Pam.getPrivacyConsent();

            // Restricted consent sets the "LDU" option with two zero arguments. Otherwise US
            // devices get an empty options list, and devices elsewhere leave the settings
            // untouched. A null country code throws, and the catch below turns that into a load
            // failure.
            if (privacyConsent == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if (countryCode.equals("US")) {
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // Each load replaces the previous ad instance, and the old one is destroyed.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = createInterstitialAdInstance(context, placementId);

            // The load config registers this object as the listener, so the load's callbacks reach
            // the methods above.
            InterstitialAd.InterstitialAdLoadConfigBuilder configBuilder = interstitialAd
                    .buildLoadAdConfig()
                    .withAdListener(this);
            // A null bid loads without a bid.
            if (bid != null) {
                configBuilder.withBid(bid);
            }

            interstitialAd.loadAd(configBuilder.build());
        } catch (Throwable t) {
            SdkLogger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            adTracker.onLoadFailedWithError(AdError.INTERNAL_ERROR.name(), AdError.UNKNOWN);
        }
    }

    @Override
    public void showAd(Context context) {
        SdkLogger.logEntry();
        try {
            adTracker.onShowRequested();
            // A call before any load throws on the null field and ends as an "exception" show
            // failure. Otherwise the ad must be loaded and then not invalidated, or the show fails
            // as "not loaded" or "ad expired".
            if (interstitialAd.isAdLoaded()) {
                if (!interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                } else {
                    adTracker.onShowFailed("ad expired");
                }
            } else {
                adTracker.onShowFailed("not loaded");
            }
        } catch (Throwable t) {
            SdkLogger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            adTracker.onShowFailed("exception");
        }
    }

    @Override
    public String getName() {
        return "Facebook";
    }
}
