/*
 * Bridges the IronSource demand-only SDK to the mediation layer through one eagerly created
 * singleton. initialize registers the object as IronSource's interstitial and rewarded-video
 * listener, once only. loadAd stores the provider's listener under the AdInstanceKey string and
 * then starts the SDK load. Each SDK callback rebuilds that key from its own ad type and the
 * placement id it receives, and forwards to the stored listener. showAd and isAdReady dispatch on
 * the ad type, fetchBiddingToken polls the SDK for bidding data, and toAdError maps SDK error
 * codes to AdError values.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceHelper implements ISDemandOnlyRewardedVideoListener, ISDemandOnlyInterstitialListener {

    /**
     * Upper bound on how long fetchBiddingToken keeps polling; the elapsed time is checked after
     * each poll.
     */
    private static final int BIDDING_DATA_MAX_TIME_MS = 2000;
    /**
     * Pause between polls while the SDK still returns no bidding data.
     */
    private static final int BIDDING_DATA_RETRY_INTERVAL_MS = 100;
    /**
     * Guards one-time setup: getAndSet in initialize lets only the first caller register listeners
     * and start the SDK.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private static IronSourceHelper instance = new IronSourceHelper();
    /**
     * Maps AdInstanceKey.getKey() strings to listeners. A later load for the same type and
     * placement replaces the earlier listener, so callbacks reach only the most recent loader.
     */
    private Map<String, IronSourceExtendedAdListener> listeners = new HashMap<>();

    /**
     * Context from the first initialize call, kept only to compare against the context passed in
     * later calls.
     */
    private Context context;

    private IronSourceHelper() {}

    public static IronSourceHelper getInstance() {
        return instance;
    }

    public static String getSdkVersion() {
        return IronSourceUtils.getSDKVersion();
    }

    /**
     * Listeners and mediation type are set before initISDemandOnly, so they are already in place
     * when the SDK starts. Calls after the first do no setup and only assert that the context is
     * unchanged.
     */
    public void initialize(Context context, String appKey) {
        if (!initialized.getAndSet(true)) {
            this.context = context;
            IronSource.setISDemandOnlyRewardedVideoListener(this);
            IronSource.setISDemandOnlyInterstitialListener(this);
            // Reports the mediation type to IronSource as a fixed prefix followed by Pam's SDK
            // version.
            IronSource.setMediationType("pam100SDK" + Pam.getPamSdkVersion());
            IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        } else {
            // Compares by reference, so an equal but different Context object fails the assertion;
            // either way, nothing is re-initialized.
            SdkLogger.assertTrue(context == this.context, "different context: " + context + " != " + this.context);
        }
    }

    /**
     * Each interstitial callback rebuilds the key with INTERSTITIAL and the received placement id.
     * A callback for a placement with no registered listener is dropped.
     */
    @Override
    public void onInterstitialAdClicked(String s) {
        AdListener adListener = listeners.get(AdInstanceKey.buildKey(AdType.INTERSTITIAL, s));
        if (adListener != null) {
            adListener.onClicked();
        }
    }

    @Override
    public void onInterstitialAdClosed(String s) {
        AdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.INTERSTITIAL, s));
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String s, IronSourceError error) {
        IronSourceExtendedAdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.INTERSTITIAL, s));
        if (listener != null) {
            // The detail string is "code:message" from the SDK error, while toAdError supplies the
            // category. For example, code 509 with message "No ads" gives NO_FILL and "509:No
            // ads".
            listener.onFailedToLoad(toAdError(error), error.getErrorCode() + ":" + error.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialAdOpened(String s) {
        AdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.INTERSTITIAL, s));
        if (listener != null) {
            // An opened ad also counts as an impression; onOpened is always delivered before
            // onImpression.
            listener.onOpened();
            listener.onImpression();
        }
    }

    @Override
    public void onInterstitialAdReady(String s) {
        AdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.INTERSTITIAL, s));
        if (listener != null) {
            // Passes the network name as the argument; both providers shown ignore it.
            listener.onLoaded("IronSource");
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String s, IronSourceError error) {
        IronSourceExtendedAdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.INTERSTITIAL, s));
        if (listener != null) {
            listener.onFailedToShow(toAdError(error), error.getErrorCode() + ":" + error.getErrorMessage());
        }
    }

    /**
     * Rewarded-video callbacks follow the same lookup as the interstitial ones, but build the key
     * with REWARDED_VIDEO.
     */
    @Override
    public void onRewardedVideoAdClicked(String s) {
        AdListener adListener = listeners.get(AdInstanceKey.buildKey(AdType.REWARDED_VIDEO, s));
        if (adListener != null) {
            adListener.onClicked();
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String s) {
        AdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.REWARDED_VIDEO, s));
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String s, IronSourceError error) {
        IronSourceExtendedAdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.REWARDED_VIDEO, s));
        if (listener != null) {
            listener.onFailedToLoad(toAdError(error), error.getErrorCode() + ":" + error.getErrorMessage());
        }
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String s) {
        AdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.REWARDED_VIDEO, s));
        if (listener != null) {
            listener.onLoaded("IronSource");
        }
    }

    @Override
    public void onRewardedVideoAdOpened(String s) {
        AdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.REWARDED_VIDEO, s));
        if (listener != null) {
            listener.onOpened();
            listener.onImpression();
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String s) {
        AdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.REWARDED_VIDEO, s));
        if (listener != null) {
            // The SDK's reward callback carries no amount, so the empty reward is forwarded.
            listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String s, IronSourceError error) {
        IronSourceExtendedAdListener listener = listeners.get(AdInstanceKey.buildKey(AdType.REWARDED_VIDEO, s));
        if (listener != null) {
            listener.onFailedToShow(toAdError(error), error.getErrorCode() + ":" + error.getErrorMessage());
        }
    }

    /**
     * Synchronized together with isAdReady. When init has not happened, failure goes to any
     * listener stored for the key and the SDK is not called. Ad types other than the two handled
     * match no case and do nothing.
     */
    synchronized void showAd(AdInstanceKey adInstanceKey) {
        if (!initialized.get()) {
            SdkLogger.assertFailed("Not initialized");
            SdkLogger.logError("load called without calling init first! aborting.");
            IronSourceExtendedAdListener listener = listeners.get(adInstanceKey.getKey());
            if (listener != null) {
                listener.onFailedToShow(AdError.INVALID_REQUEST, "not initialized");
            }
            return;
        }
        switch (adInstanceKey.getAdType()) {
            case INTERSTITIAL:
                IronSource.showISDemandOnlyInterstitial(adInstanceKey.getPlacementId());
                break;
            case REWARDED_VIDEO:
                IronSource.showISDemandOnlyRewardedVideo(adInstanceKey.getPlacementId());
                break;
        }

    }

    /**
     * Not synchronized, unlike showAd and isAdReady. If execution reaches the cast with a
     * non-Activity context, it throws ClassCastException, which both providers' load methods catch
     * and report as a load failure.
     */
    void loadAd(Context context, AdInstanceKey adInstanceKey, IronSourceExtendedAdListener adListener, String adm) {
        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");
        if (!initialized.get()) {
            SdkLogger.assertFailed("Not initialized");
            SdkLogger.logError("load called without calling init first! aborting.");
            // The listener is not stored on this path; the failure is reported directly to the
            // caller's listener.
            adListener.onFailedToLoad(AdError.INVALID_REQUEST, "not initialized");
            return;
        }
        Activity activity = (Activity) context;

        Pam.PrivacyConsent privacyConsent = Pam.getPrivacyConsent();

        // Consent is true only for NON_RESTRICTED, and do_not_sell is "true" only for RESTRICTED.
        // Any other consent value sends consent false and do_not_sell "false".
        IronSource.setConsent(privacyConsent == Pam.PrivacyConsent.NON_RESTRICTED);
        IronSource.setMetaData("do_not_sell", String.valueOf(privacyConsent == Pam.PrivacyConsent.RESTRICTED));

        // Registered before the SDK load call, so a callback fired during or right after the load
        // finds the listener.
        listeners.put(adInstanceKey.getKey(), adListener);

        switch (adInstanceKey.getAdType()) {
            case INTERSTITIAL:
                // A null markup means a plain demand-only load; non-null markup from an auction
                // uses the WithAdm variant for the same placement.
                if (adm == null) {
                    IronSource.loadISDemandOnlyInterstitial(activity, adInstanceKey.getPlacementId());
                } else {
                    IronSource.loadISDemandOnlyInterstitialWithAdm(activity, adInstanceKey.getPlacementId(), adm);
                }
                break;
            case REWARDED_VIDEO:
                if (adm == null) {
                    IronSource.loadISDemandOnlyRewardedVideo(activity, adInstanceKey.getPlacementId());
                } else {
                    IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, adInstanceKey.getPlacementId(), adm);
                }
                break;
        }
    }

    /**
     * Readiness comes straight from the SDK for the placement. Any other ad type throws
     * IllegalStateException, which the providers' showAd catch blocks turn into a show failure.
     */
    synchronized boolean isAdReady(AdInstanceKey adInstanceKey) {
        switch (adInstanceKey.getAdType()) {
            case INTERSTITIAL:
                return IronSource.isISDemandOnlyInterstitialReady(adInstanceKey.getPlacementId());
            case REWARDED_VIDEO:
                return IronSource.isISDemandOnlyRewardedVideoAvailable(adInstanceKey.getPlacementId());
        }

        throw new IllegalStateException("no such type: " + adInstanceKey.getAdType());
    }

    /**
     * Blocks the calling thread. If the SDK returns null every time, it sleeps 100 ms per try and
     * stops once 2000 ms have elapsed, after about 20 tries, possibly slightly past the limit. A
     * token on the first try returns with no sleep. A null result is logged, reported to
     * ErrorReporter, and returned to the caller.
     */
    static String fetchBiddingToken() {
        String token;
        long start = System.currentTimeMillis();
        long time;
        // polls the SDK until a token is available or the time limit is reached
        do {
            token = IronSource.getISDemandOnlyBiddingData();
            if (token == null) {
                ThreadUtils.sleep(BIDDING_DATA_RETRY_INTERVAL_MS);
            }
            time = System.currentTimeMillis() - start;
        } while (token == null && time < BIDDING_DATA_MAX_TIME_MS);

        SdkLogger.logDebug("Bidding token " + (token != null ? "AVAILABLE" : "UNAVAILABLE") + " after " + time + "ms");
        if (token == null) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "IronSource sdk provided null bidding token");
        }
        return token;
    }

    /**
     * A null error maps to INTERNAL_ERROR, and listed codes map to fixed categories. Any other
     * code falls out of the switch to UNKNOWN. For example, 509 gives NO_FILL, 1022 gives
     * SHOW_FAILED, and 42 gives UNKNOWN.
     */
    private static AdError toAdError(IronSourceError ironSourceError) {
        if (ironSourceError != null) {
            switch (ironSourceError.getErrorCode()) {
                case 520:
                    return AdError.NETWORK_ERROR;
                case 501:
                case 506:
                    return AdError.INVALID_REQUEST;
                case 502:
                case 510:
                    return AdError.INTERNAL_ERROR;
                case 509:
                    return AdError.NO_FILL;
                case 508:
                    return AdError.INVALID_REQUEST;
                case 1039:
                case 1022:
                case 1023:
                    return AdError.SHOW_FAILED;
                case 505:
                    return AdError.INVALID_REQUEST;
            }
        } else {
            return AdError.INTERNAL_ERROR;
        }
        return AdError.UNKNOWN;
    }

    /**
     * Returns the third colon-separated segment: "a:b:c" and "a:b:c:d" both give "c". Fewer than
     * three segments throw ArrayIndexOutOfBoundsException, which surfaces from the providers'
     * constructors.
     */
    public static String extractSegment(String placementId) {
        return placementId.split(":")[2];
    }

    /**
     * Adds failure callbacks that carry the SDK's "code:message" detail alongside the mapped
     * AdError.
     */
    public interface IronSourceExtendedAdListener extends AdListener {
        void onFailedToLoad(AdError errorCode, String detailedMessage);

        void onFailedToShow(AdError errorCode, String detailedMessage);
    }
}
