/*
 * Loads and shows one Google Mobile Ads rewarded ad for an AdMob or Ad Manager unit, with this
 * class acting as the SDK's load callback. load posts loadAd to the UI thread, which initializes
 * the SDK if the policy calls for it, builds the request and calls RewardedAd.load. The SDK then
 * answers through onAdLoaded or onAdFailedToLoad. The loaded ad is kept for showAd, which connects
 * full-screen events and the reward callback to adCallback. Every outcome, load failures included,
 * goes through adCallback; the listener is only handed on to it.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.events.AdProviderEvents;

public class AdmobRewardedVideoProvider extends RewardedAdLoadCallback implements AdProvider, Proguard.KeepMethods {

    private final AdNetworkType adNetworkType;
    private final String adUnitId;
    private final AppMediationSettings settings;

    /**
     * The single outlet for load, show, close, impression and reward events.
     */
    private final AdProviderEvents adCallback;

    /**
     * Null until the first successful load; in that case showAd reports "not loaded".
     */
    private RewardedAd rewardedAd;


    public AdmobRewardedVideoProvider(AdConfig adConfig, AdProviderEvents adCallback) {
        super();
        this.adNetworkType = adConfig.adNetworkType;
        this.adUnitId = adConfig.adUnitId;
        this.settings = adConfig.settings;
        this.adCallback = adCallback;


        // Initializes only under the on-construction policy; AdmobSdkHelper.initialize does its
        // work once per process, however many providers are created.
        initializeSDKIfNeeded(adConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void loadAd(Context context) {
        try {
            SdkLogger.logEntry();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            adCallback.onLoadRequested();

            // Any type other than ADMOB gets the Ad Manager request, which carries the CCPA string
            // rather than the settings-based extras.
            AdRequest request = adNetworkType == AdNetworkType.ADMOB
                    ? AdmobSdkHelper.buildAdRequest(context, settings)
                    : AdmobSdkHelper.buildAdManagerRequest(context);

            RewardedAd.load(context, adUnitId, request, this);
        } catch (Throwable t) {
            SdkLogger.logError("error: ", t);
            adCallback.onLoadFailed(AdError.INTERNAL_ERROR.name());
        }
    }


    public static String getSdkVersion() {
        return AdmobSdkHelper.getSdkVersion();
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initializationMode){
        if (initializationMode == settings.getAdNetworksInitializationPolicy()){
            AdmobSdkHelper.initialize(context.getApplicationContext());
        }
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public String getName() {
        return adNetworkType == AdNetworkType.ADMOB ? "Admob" : "GAM";
    }

    @Override
    public void load(Context context, String placementId) {
        AndroidUtils.runOnUiThread(() -> loadAd(context));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadError) {
        int errorCode = loadError.getCode();
        AdError adError = AdmobSdkHelper.toAdError(errorCode);
        // The mapped error is only logged; adCallback receives the raw numeric code as text, not
        // the mapped name.
        SdkLogger.logEntered(adError.name());

        adCallback.onLoadFailed(String.valueOf(errorCode));
    }


    @Override
    public void setListener(AdListener listener) {
        adCallback.setListener(listener);
    }

    @Override
    public void showAd(Context context) {
        try {
            // The show call below casts the context to Activity.
            SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");

            adCallback.onShowRequested();

            if (rewardedAd == null) {
                adCallback.onShowFailed("not loaded");
                return;
            }
            // Registered before show so that no full-screen event of this show is lost.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    adCallback.onClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError e) {
                    adCallback.onShowFailed(AdmobSdkHelper.toAdError(e.getCode()).name());
                }

                @Override
                public void onAdImpression() {
                    adCallback.onImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    adCallback.onOpened();
                }
            });
            // The reward callback runs onRewardEarned, which reports completion; the RewardItem's
            // type and amount are not used.
            rewardedAd.show((Activity) context, this::onRewardEarned);
        } catch (Throwable t) {
            // Any exception in the show path is reported and turned into an "exception" show
            // failure instead of reaching the caller.
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            adCallback.onShowFailed("exception");
        }

    }

    @Override
    public void destroy() {

    }


    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Overwrites any earlier ad, and loadAd registered this object as the callback that
        // receives it.
        this.rewardedAd = rewardedAd;
        adCallback.onLoaded();
    }


    private void onRewardEarned(RewardItem item) {
        adCallback.onRewardedVideoCompleted();
    }
}
