/*
 * Adapts an Audience Network rewarded video ad to the mediation AdProvider interface. Its
 * callbacks are forwarded to the AdProviderEvents tracker through an anonymous listener created on
 * each load. Init, bidder token caching, privacy options, instance replacement and show checks
 * follow the same steps as the interstitial provider. A per-load flag makes the shown event go out
 * once, from the impression or the completion callback, whichever fires first. Completion also
 * reports the reward event.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.events.AdProviderEvents;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookRewardedVideoProvider implements AdProvider, BidderTokenSource, Proguard.KeepMethods {
    private final String placementId;
    private final Context context;
    private String bidderToken;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Reset at each load. The first of onLoggingImpression or onRewardedVideoCompleted sets it and
     * sends onShown.
     */
    private final AtomicBoolean impressionSent = new AtomicBoolean(false);
    private final AppMediationSettings settings;

    private final AdProviderEvents adTracker;

    public FacebookRewardedVideoProvider(AdConfig config, AdProviderEvents adTracker) {
        context = config.context.getApplicationContext();
        placementId = config.adUnitId;
        settings = config.settings;
        // Runs before adTracker is assigned. The init path reads only settings, not the tracker.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        this.adTracker = adTracker;
    }

    /**
     * Static so the version can be read without a provider instance.
     */
    public static String getSdkVersion() {
        return FacebookSdkHelper.getSdkVersion();
    }

    private void initializeSDKIfNeeded(Context ctx, AdNetworkInitializationMode requestedMode) {
        AdNetworkInitializationMode mode = settings.getAdNetworksInitializationPolicy();
        if (mode == requestedMode) {
            FacebookSdkHelper.initialize(ctx);
        }
    }

    /**
     * Factory used by load to make a new ad object for every load.
     */
    public RewardedVideoAd createRewardedAdInstance(Context context, String placementId) {
        return new RewardedVideoAd(context, placementId);
    }

    @Override
    public void destroy() {
        try {
            if (rewardedVideoAd != null) {
                SdkLogger.logDebug("Destroying: " + rewardedVideoAd.getClass().getSimpleName());
                rewardedVideoAd.destroy();
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_DESTROYING_ADD, t);
        }
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public void setListener(AdListener listener) {
        adTracker.setListener(listener);
    }

    /**
     * Returns a provider-specific label, apart from getName, which returns the network name.
     */
    public String name() {
        return "FacebookRewardedVideoProvider";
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
     * Only the bid parameter is passed to the load config, not the cached bidder token.
     */
    @Override
    public void load(Context context, String bid) {
        try {
            SdkLogger.logEntry();
            adTracker.onLoadRequested();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            String countryCode = DeviceInfo.getInstance(context).getCountryCode();
            Pam.PrivacyConsent privacyConsent = Pam.getPrivacyConsent();

            // Restricted consent sets "LDU" with two zero arguments. Otherwise only US devices get
            // an empty options list.
            if (privacyConsent == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if (countryCode.equals("US")) {
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // Cleared before the new ad exists so that this load can send its own shown event. The
            // listeners of earlier loads read the same field.
            impressionSent.set(false);
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
            rewardedVideoAd = createRewardedAdInstance(context, placementId);
            // Created fresh per load. It reaches the tracker and the flag through this provider,
            // not through the ad.
            RewardedVideoAdListener listener = new RewardedVideoAdListener() {

                @Override
                public void onAdLoaded(Ad ad) {
                    adTracker.onLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    adTracker.onClicked();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    SdkLogger.logEntered("failed with code: " + adError.getErrorMessage());
                    // The name is fully qualified because the Facebook AdError is imported. Every
                    // error here is reported as a load failure.
                    com.melravo.sdk.mediation.AdError error = FacebookSdkHelper.toAdError(adError.getErrorCode());
                    String adErrorDescription = adError.getErrorCode() + ":" + adError.getErrorMessage();
                    adTracker.onLoadFailedWithError(adErrorDescription, error);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    try {
                        SdkLogger.logEntry();
                        // Reported once per load, by whichever callback comes first
                        if (!impressionSent.getAndSet(true)) {
                            adTracker.onShown();
                        }
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }

                @Override
                public void onRewardedVideoClosed() {
                    adTracker.onClosed();
                }

                @Override
                public void onRewardedVideoCompleted() {
                    try {
                        SdkLogger.logEntry();
                        // If no impression was logged yet, the shown event is sent here so that it
                        // still comes before the completion event.
                        if (!impressionSent.getAndSet(true)) {
                            adTracker.onShown();
                        }
                        adTracker.onRewardedVideoCompleted();
                    } catch (Throwable t) {
                        SdkLogger.logError("error: ", t);
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            };

            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder configBuilder = rewardedVideoAd
                    .buildLoadAdConfig()
                    .withAdListener(listener);
            // A null bid loads without a bid.
            if (bid != null) {
                configBuilder.withBid(bid);
            }

            rewardedVideoAd.loadAd(configBuilder.build());
        } catch (Throwable t) {
            // Unlike the interstitial provider, the tracker hears of the failure before the error
            // reporter does.
            SdkLogger.logError("error:", t);
            adTracker.onLoadFailedWithError(com.melravo.sdk.mediation.AdError.INTERNAL_ERROR.name(),
                    com.melravo.sdk.mediation.AdError.UNKNOWN);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
        }
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public void showAd(Context context) {
        SdkLogger.logEntry();
        try {
            adTracker.onShowRequested();

            // A call before any load throws on the null field and is reported as an "exception"
            // show failure.
            if (rewardedVideoAd.isAdLoaded()) {
                if (!rewardedVideoAd.isAdInvalidated()) {
                    rewardedVideoAd.show();
                } else {
                    adTracker.onShowFailed("ad expired");
                }
            } else {
                adTracker.onShowFailed("not loaded");
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            adTracker.onShowFailed("exception");
        }
    }
}
