/*
 * Wraps one AdColony interstitial or rewarded zone as a mediation AdProvider. AdColony's SDK is
 * initialized in the constructor or on first load, depending on the settings policy. load builds
 * an AdColonyAdCallback that translates AdColony callbacks into AdProviderEvents calls and hands
 * it to AdColonySdkInitializer.requestAd, which also routes rewards to it by zone id. A filled
 * request stores the interstitial in ad; showAd checks it in order and either shows it or reports
 * why not, and destroy releases it. getBidderToken blocks the calling thread for up to ten seconds
 * while collecting AdColony signals.
 */
package com.melravo.sdk.providers.adcolony;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonySignalsListener;
import com.adcolony.sdk.AdColonyZone;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.netinfo.NetworkTypeUtil;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.events.AdProviderEvents;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AdColonyFullScreenAdProvider implements AdProvider, BidderTokenSource, Proguard.KeepMethods
{
    private final AdProviderEvents eventListener;
    /**
     * Null until a request fills; each later fill replaces it, and it is not cleared after showing
     * or destroying.
     */
    private AdColonyInterstitial ad;
    private final AdType adType;
    private final String appId;
    private final String zoneId;
    private final AppMediationSettings settings;

    public AdColonyFullScreenAdProvider(AdConfig params, AdProviderEvents eventListener)
    {
        adType = params.adType;
        appId = params.appId;
        zoneId = params.adUnitId;
        settings = params.settings;
        // With this policy the SDK starts here, so params.context must be an Activity, as
        // initialize requires.
        if (settings.getAdNetworksInitializationPolicy() ==
                AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION)
        {
            AdColonySdkInitializer.initialize(params.context, appId, params.settings.isInTestMode());
        }
        this.eventListener = eventListener;
    }

    public static String getSdkVersion(){
        return AdColony.getSDKVersion();
    }

    @Override
    public void destroy()
    {
        if(ad != null){
            ad.destroy();
        }
    }

    public AdType getAdType()
    {
        return adType;
    }

    @Override
    public String getBidderToken()
    {
        // The atomic holder lets the signals callback hand the token back to the waiting thread.
        final AtomicReference<String> result = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        AdColony.collectSignals(new AdColonySignalsListener() {
            @Override
            public void onSuccess(String token)
            {
                result.set(token);
                latch.countDown();
            }

            @Override
            public void onFailure()
            {
                latch.countDown();
            }
        });
        try
        {
            // The await result is ignored, so a timeout, a failure callback or an interrupt all
            // return null; a token arriving after the timeout is set but never read.
            latch.await(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
        return result.get();
    }

    @Override
    public void load(final Context context, String extra) {

        try {
            SdkLogger.logEntry();
            // Sent before any initialization or request, so every load attempt is counted even if
            // it later throws.
            eventListener.onLoadRequested();
            // Initialization runs at most once per process, so later loads pass through here
            // cheaply.
            if (settings.getAdNetworksInitializationPolicy() == AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
                AdColonySdkInitializer.initialize(context, appId, settings.isInTestMode());
            }

            AdColonyAdCallback listener = new AdColonyAdCallback() {

                @Override
                void onFailure(String error) {
                    eventListener.onLoadFailed(error);
                }

                @Override
                void onRewardReceived(AdColonyReward reward) {
                    SdkLogger.logEntry();
                    // Rewards are only expected for rewarded-video placements; the reward is still
                    // forwarded whether or not the assertion holds.
                    SdkLogger.assertTrue(adType == AdType.REWARDED_VIDEO);

                    // Unsuccessful rewards are logged and dropped, so the app hears nothing for
                    // them.
                    if (reward.success())
                    {
                        // The integer amount is passed as a string, e.g. amount 5 becomes "5".
                        eventListener.onRewardedVideoCompleted(new Reward(reward.getRewardName(), String.valueOf(reward.getRewardAmount())));
                    }
                    else
                    {
                        SdkLogger.logInfo(AdColonyFullScreenAdProvider.this.getName() + ": on reward called with success == false. Returning.");
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    eventListener.onClicked();
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    eventListener.onClosed();
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {

                }

                @Override
                public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {

                }

                @Override
                public void onLeftApplication(AdColonyInterstitial ad) {

                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    // AdColony's open callback maps to onShown, which reports both an open and an
                    // impression.
                    eventListener.onShown();
                }

                @Override
                public void onRequestFilled(final AdColonyInterstitial ad) {
                    SdkLogger.logEntry();

                    // A null fill is treated as a load failure and leaves any previously stored ad
                    // in place.
                    if (null == ad)
                    {
                        eventListener.onLoadFailed("Loaded ad is null");
                    }
                    else
                    {
                        // Stored before onLoaded so that a show triggered by the loaded
                        // notification finds the ad.
                        AdColonyFullScreenAdProvider.this.ad = ad;
                        eventListener.onLoaded();
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    // The zone id is used as the failure reason, so the reported reason is the
                    // provider name followed by the zone id.
                    eventListener.onLoadFailedWithError(zone.getZoneID(), AdError.NO_FILL);
                }
            };

            // Registers this callback under the zone id, replacing any earlier one for the same
            // zone, then asks AdColony for an interstitial.
            AdColonySdkInitializer.requestAd(zoneId, listener, extra);
        } catch (Throwable ex) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
            // The exception message is appended as is; a null message gives "EXCEPTION:null".
            eventListener.onLoadFailed("EXCEPTION:" + ex.getMessage());
        }
    }

    @Override
    public void setListener(AdListener listener) {
        eventListener.setListener(listener);
    }

    @Override
    public void showAd(Context context)
    {
        try
        {
            SdkLogger.logEntry();

            // Reported for every show call, before any of the checks below.
            this.eventListener.onShowRequested();

            // Checks run in order and only the first failing one is reported; a successful show
            // reports nothing here, as the open callback reports it.
            if (null == ad) {
                this.eventListener.onShowFailed("not ready");
            } else if(ad.isExpired()){
                this.eventListener.onShowFailed("ad expired");
            } else if (!NetworkTypeUtil.isConnected(context)){
                this.eventListener.onShowFailed("is offline");
            } else if (!ad.show()) {
                // A false return from show is reported as a failure; true leaves reporting to the
                // AdColony callbacks.
                this.eventListener.onShowFailed("show returned error");
            }
        } catch (Throwable e) {
            SdkLogger.logError("error:", e);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            eventListener.onShowFailed("EXCEPTION: ");
        }
    }

    @Override
    public String getName()
    {
        // Used in log messages; the event reporter gets its own provider name from the builder.
        return "AdColony";
    }
}
