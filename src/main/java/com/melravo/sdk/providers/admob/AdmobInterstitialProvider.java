/*
 * Loads and shows a single Google Mobile Ads interstitial for either an AdMob or an Ad Manager
 * unit, and forwards its lifecycle to the mediation layer. The class is its own load callback.
 * load posts loadAd to the UI thread, which builds the request and passes this object to
 * InterstitialAd.load, so the SDK later calls onAdLoaded or onAdFailedToLoad here. onAdLoaded
 * stores the ad that showAd needs, and showAd attaches a full-screen callback that relays dismiss,
 * show-failure, impression and open events to adCallback. The SDK is initialized either in the
 * constructor or on the first load, depending on the settings' initialization policy.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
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
import com.melravo.sdk.providers.common.AdEventData;

public class AdmobInterstitialProvider extends InterstitialAdLoadCallback implements AdProvider, Proguard.KeepMethods {

    /**
     * Picks the request builder in loadAd and the name returned by getName; any value other than
     * ADMOB is treated as Ad Manager.
     */
    private final AdNetworkType adNetworkType;
    private final String adUnitId;
    private final AppMediationSettings settings;


    private final AdProviderEvents adCallback;


    /**
     * Receives the load-failure event, which this class sends itself together with the network's
     * numeric code.
     */
    private final AdEventData adStats;

    /**
     * Kept here as well as in adCallback because load failures go straight to this listener. It
     * stays null until setListener is called, and until then failures are only logged and
     * recorded.
     */
    private AdListener listener;

    /**
     * Null until onAdLoaded runs; while it is null, showAd reports "not loaded".
     */
    private InterstitialAd interstitialAd;

    public AdmobInterstitialProvider(AdConfig adConfig, AdEventData adEventData, AdProviderEvents adCallback) {
        super();
        this.adNetworkType = adConfig.adNetworkType;
        this.adUnitId = adConfig.adUnitId;
        this.settings = adConfig.settings;
        this.adStats = adEventData;
        this.adCallback = adCallback;

        // Initializes only when the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION; the helper's flag
        // stops a later call from running initialization again.
        initializeSDKIfNeeded(adConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void loadAd(Context context) {
        try {
            SdkLogger.logEntry();
            // Covers the on-first-load policy; repeated loads cost nothing because
            // AdmobSdkHelper.initialize does its work once per process.
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            adCallback.onLoadRequested();

            // AdMob requests carry the consent extras taken from settings, while Ad Manager
            // requests carry the CCPA string instead.
            AdRequest request = adNetworkType == AdNetworkType.ADMOB
                    ? AdmobSdkHelper.buildAdRequest(context, settings)
                    : AdmobSdkHelper.buildAdManagerRequest(context);

            InterstitialAd.load(context, adUnitId, request, this);
        } catch (Throwable t) {
            SdkLogger.logError("error: ", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            adCallback.onLoadFailed(AdError.INTERNAL_ERROR.name());
        }
    }


    public static String getSdkVersion() {
        return AdmobSdkHelper.getSdkVersion();
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initializationMode){
        // Compares the calling moment (construction or first load) with the configured policy, so
        // at most one of the two call sites initializes; under any other policy neither does.
        if (initializationMode == settings.getAdNetworksInitializationPolicy()){
            AdmobSdkHelper.initialize(context.getApplicationContext());
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public String getName() {
        return adNetworkType == AdNetworkType.ADMOB ? "Admob" : "GAM";
    }

    @Override
    public void load(Context context, String placementId) {
        // The load is posted to the UI thread; placementId is not used.
        AndroidUtils.runOnUiThread(() -> loadAd(context));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadError) {
        try {
            // For example, the SDK's no-fill code maps to NO_FILL through toAdError, and the raw
            // code is kept for the event below.
            int errorCode = loadError.getCode();
            AdError adError = AdmobSdkHelper.toAdError(errorCode);
            SdkLogger.logEntered(adError.name());

            // report the load failure together with the network's error code
            adStats.sendEvent("OF", "re", errorCode);
            // The failure goes to the listener directly on the UI thread, not through
            // adCallback.onLoadFailed.
            if (listener != null) {
                AndroidUtils.runOnUiThread(() -> notifyFailedToLoad(adError));
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            // If mapping or recording the error threw, the listener is still told the load failed,
            // as INTERNAL_ERROR.
            if (listener != null) {
                AndroidUtils.runOnUiThread(this::notifyInternalError);
            }
        }
    }


    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
        adCallback.setListener(listener);
    }

    @Override
    public void showAd(Context context) {
        // The show call below casts the context to Activity.
        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");

        adCallback.onShowRequested();

        if (interstitialAd == null) {
            adCallback.onShowFailed("not loaded");
            return;
        }


        // Registered before show so that no full-screen event of this show is missed.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                adCallback.onClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError e) {
                // Show errors go through the same mapping as load errors, so an internal-error
                // code is reported as "INTERNAL_ERROR".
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
        interstitialAd.show((Activity) context);
    }

    @Override
    public void destroy() {

    }



    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // Replaces any previously loaded ad; loadAd registered this object as the SDK callback.
        this.interstitialAd = interstitialAd;
        adCallback.onLoaded();

    }

    private void notifyFailedToLoad(AdError error) {
        // The app's listener code runs inside a try, so an exception from it is reported instead
        // of propagating out of the UI-thread task.
        try {
            listener.onFailedToLoad(error);
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    private void notifyInternalError() {
        try {
            listener.onFailedToLoad(AdError.INTERNAL_ERROR);
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

}
