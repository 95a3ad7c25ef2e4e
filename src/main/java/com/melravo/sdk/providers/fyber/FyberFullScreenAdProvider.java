/*
 * Adapts the Fyber Inneractive SDK to the mediation AdProvider contract for full-screen ads. Load
 * requests go onto one static single-thread executor, where the SDK is initialized once per
 * process and a fresh ad spot is then requested. The settings policy decides whether that
 * initialization happens at construction or on the first load. The SDK reports request results and
 * ad events back through the listener interfaces this class implements, and each one is forwarded
 * to the AdProviderEvents decorator. The once-only flag, the latch and the executor are static, so
 * every instance shares one SDK initialization and one ordered work queue; showAd needs a
 * successful load and an Activity context.
 */
package com.melravo.sdk.providers.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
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
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.events.AdProviderEvents;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FyberFullScreenAdProvider
        implements AdProvider,
        InneractiveAdSpot.RequestListener,
        InneractiveFullscreenAdEventsListener,
        InneractiveFullScreenAdRewardedListener,
        Proguard.KeepMethods {

    private final AdType adType;
    private final String appId;
    private final String spotId;
    private final AppMediationSettings settings;
    private final AdProviderEvents listener;

    /**
     * Current spot, replaced on every load and read by showAd and destroy; it stays null until a
     * load gets past the initialization check.
     */
    private InneractiveAdSpot spot;

    /**
     * Static, so only the first caller of waitForFyberInitializeIfNeeded across all instances
     * starts SDK initialization; every later caller returns at once without waiting on the latch.
     */
    private static final AtomicBoolean initCalled = new AtomicBoolean(false);
    /**
     * Construction-time initialization tasks and every load run here one at a time in submission
     * order, so a load queued after an initialization task starts only when that task has finished
     * waiting.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counted down by onFyberInitialized for both success and failure and never replaced, so only
     * the first initialization can release it.
     */
    private static final CountDownLatch initLatch = new CountDownLatch(1);  // need only one initialization


    public FyberFullScreenAdProvider(AdConfig config, AdProviderEvents fyberEventsDecorator) {

        this.adType = config.adType;
        this.appId = config.appId;
        this.spotId = config.adUnitId;
        this.settings = config.settings;
        this.listener = fyberEventsDecorator;

        // Submits background work only under the INIT_AD_NETWORKS_ON_CONSTRUCTION policy;
        // otherwise nothing runs until the first load.
        initializeOnConstructIfNeeded(config.context);
    }

    private void initializeInBackground(Context context) {
        waitForFyberInitializeIfNeeded(context);
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void load(Context c, String placement) {

        SdkLogger.logEntry();
        listener.onLoadRequested();
        // Returns immediately. The outcome arrives later through onInneractiveSuccessfulAdRequest
        // or onInneractiveFailedAdRequest, or as onLoadFailed when the SDK is not initialized or
        // the work throws.
        executor.submit(() -> performLoad(c));
    }

    private void performLoad(Context context) {
        try {
            // Under the first-load policy this blocks the executor until Fyber reports back or the
            // configured wait runs out. Under the construction policy, that instance's earlier
            // initialization task is already ahead of this one in the queue.
            initializeOnLoadIfNeeded(context);

            // Checked whatever the policy, so an initialization that timed out or failed ends the
            // load here with "not initialized".
            if (!InneractiveAdManager.wasInitialized()) {
                SdkLogger.logError("Load called but not initialized. failing load.");
                listener.onLoadFailed("not initialized");
                return;
            }

            //Create a new ad spot object, in place of the previous one
            if (spot != null) {
                // Releases the previous spot before the field is overwritten, so a reload discards
                // any ad loaded earlier and not yet shown.
                spot.destroy();
            }
            // The new spot gets a fullscreen controller and a request for the configured spotId,
            // with this instance as request listener, so its result comes back to the callbacks
            // below.
            spot = InneractiveAdSpotManager.get().createSpot();

            //Create a controller of type InneractiveFullscreenUnitController
            final InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();

            //Add the controller to the spot
            spot.addUnitController(controller);

            // Create a new ad request
            InneractiveAdRequest request = new InneractiveAdRequest(spotId);

            //Set RequestListener to get a callback on ad request success/failure
            spot.setRequestListener(this);

            //Request an Ad
            spot.requestAd(request);

        } catch (Throwable e) {
            // Any throwable, including one from destroying the old spot or creating the new one,
            // is reported and turned into a load failure carrying the exception message.
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            listener.onLoadFailed("EXCEPTION:" + e.getMessage());
        }
    }

    /**
     * CANCELLED, CONNECTION_ERROR and CONNECTION_TIMEOUT all become NETWORK_ERROR, while only
     * LOAD_TIMEOUT becomes TIMEOUT; any code not listed falls through to UNKNOWN.
     */
    private AdError fyberErrorToOctopusError(InneractiveErrorCode code) {
        switch (code) {
            case CANCELLED:
            case CONNECTION_ERROR:
            case CONNECTION_TIMEOUT:
                return AdError.NETWORK_ERROR;
            case SERVER_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;
            case LOAD_TIMEOUT:
                return AdError.TIMEOUT;
            case NO_FILL:
                return AdError.NO_FILL;
            case SERVER_INVALID_RESPONSE:
                return AdError.SERVER_ERROR;
            case SPOT_DISABLED:
                return AdError.DISABLED;
            case ERROR_CONFIGURATION_NO_SUCH_SPOT:
            case ERROR_CONFIGURATION_MISMATCH:
                return AdError.NOT_CONFIGURED;

            default:
                return AdError.UNKNOWN;
        }
    }
    /**
     * Prefers the Pam external user id when it is non-empty. Otherwise it reads a UUID from the
     * private fyber_prefs store, creating and saving one on first use so later launches reuse it.
     * apply() writes in the background, and the new id is returned without waiting for the write.
     */
    private static String getOrCreateRandomUserId(Context context) {
        String externalUserId = Pam.getExternalUserId();
        if(!TextUtils.isEmpty(externalUserId)) return externalUserId;
        SharedPreferences prefs = context.getSharedPreferences("fyber_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("fyberUserId", null);
        if (id == null){
            id = UUID.randomUUID().toString();
            prefs.edit().putString("fyberUserId", id).apply();
        }
        return id;
    }

    public static String getSdkVersion() {
        return InneractiveAdManager.getVersion();
    }

    @Override
    public String getName() {
        return "Fyber";
    }

    @Override
    public void destroy() {
        // Releases the current spot if a load has created one; the SDK initialization and the
        // shared executor are untouched.
        if (spot != null) {
            spot.destroy();
        }
    }

    @Override
    public void onAdClicked(InneractiveAdSpot ad) {
        listener.onClicked();
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot s) {
        listener.onClosed();
    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot s, InneractiveUnitController.AdDisplayError error) {
        // Display errors after a successful load are reported as show failures carrying the SDK
        // error's message.
        listener.onShowFailed(error.getMessage());
    }

    @Override
    public void onAdImpression(InneractiveAdSpot ad) {
        listener.onShown();
    }

    @Override
    public void onAdRewarded(InneractiveAdSpot ad) {
        listener.onRewardedVideoCompleted();
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot ad, InneractiveErrorCode err) {

        // Sends the raw code name as the message together with its mapped AdError; for example,
        // NO_FILL gives the message "NO_FILL" with AdError.NO_FILL.
        listener.onLoadFailedWithError(err.name(), fyberErrorToOctopusError(err));
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot ad) {

        // The controller is read from the spot whose request succeeded. The reward and event
        // listeners are attached only here, after a successful request.
        final InneractiveFullscreenUnitController contentController = (InneractiveFullscreenUnitController)ad.getSelectedUnitController();

        // Get a callback when the user is eligible for a reward
        contentController.setRewardedListener(this);

        // Get a callback on ad events happening with full screen ads
        contentController.setEventsListener(this);
        // Sent only after both listeners are attached, so show-time events and rewards from this
        // spot already reach this instance when the caller learns the ad is loaded.
        listener.onLoaded();
    }

    /**
     * Internal-browser and external-app transitions are not forwarded to the listener.
     */
    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot ad) {

    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot ad) {

    }

    @Override
    public void setListener(AdListener l) {
        listener.setListener(l);
    }

    @Override
    public void showAd(Context context) {
        try {
            SdkLogger.logEntry();
            listener.onShowRequested();
            // A spot that is missing, or whose request has not succeeded, ends as the show failure
            // "not ready".
            if (spot != null && spot.isReady()){
                final InneractiveFullscreenUnitController contentController = (InneractiveFullscreenUnitController)spot.getSelectedUnitController();
                // Requires an Activity; any other Context throws ClassCastException, which the
                // catch below reports as the show failure "exception".
                Activity activity = (Activity)context;
                contentController.show(activity);
            } else {
                listener.onShowFailed("not ready");
            }
        } catch (Throwable e) {
            SdkLogger.logError("error:", e);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            listener.onShowFailed("exception");
        }
    }

    private void initializeOnConstructIfNeeded(final Context context) {

        if (settings.getAdNetworksInitializationPolicy() != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
            return;
        }

        //noinspection Convert2MethodRef
        executor.submit(() -> initializeInBackground(context));
    }

    private void initializeOnLoadIfNeeded(Context context) {
        if (settings.getAdNetworksInitializationPolicy() != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
            return;
        }

        waitForFyberInitializeIfNeeded(context);
    }

    /**
     * Only NON_RESTRICTED and RESTRICTED change Fyber's GDPR flag and US privacy string; any other
     * consent value leaves both as the SDK already has them.
     */
    private static void setFyberConsentStatus(Pam.PrivacyConsent consent) {

        switch (consent) {
            case NON_RESTRICTED:
                InneractiveAdManager.setGdprConsent(true);
                InneractiveAdManager.setUSPrivacyString("1YNN");
                break;
            case RESTRICTED:
                InneractiveAdManager.setGdprConsent(false);
                InneractiveAdManager.setUSPrivacyString("1YYN");
                break;
        }
    }

    private synchronized void waitForFyberInitializeIfNeeded(Context context) {

        // getAndSet checks and claims the flag in one step, so a second caller returns without
        // waiting even while the first initialization is still in progress.
        if (initCalled.getAndSet(true)) {
            SdkLogger.logDebug("Fyber init already called - skipping.");
            return;
        }

        SdkLogger.logDebug("Fyber initalizing...");
        try {
            // The executor thread then waits on the latch for up to the configured seconds. A
            // timeout only returns, leaving the wasInitialized check in performLoad to decide the
            // load.
            InneractiveAdManager.initialize(context, appId, status -> onFyberInitialized(context, status));
            initLatch.await(settings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    /**
     * On success, the user id and consent are applied before the latch is released, so a waiting
     * load sees them set. Every status counts the latch down, so a failed initialization releases
     * the waiter instead of holding it for the full wait.
     */
    private static void onFyberInitialized(Context context, OnFyberMarketplaceInitializedListener.FyberInitStatus fyberInitStatus) {

        switch (fyberInitStatus) {
            case SUCCESSFULLY:
                InneractiveAdManager.setUserId(getOrCreateRandomUserId(context));
                setFyberConsentStatus(Pam.getPrivacyConsent());
                initLatch.countDown();
                SdkLogger.logDebug("Fyber initialized");
                break;

            default: {

                SdkLogger.logError("Fyber failed to initialize");
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Fyber Initialization failed: " + fyberInitStatus.name());
                initLatch.countDown();
            }
        }
    }

    private static String name() {
        return "FyberFullScreenAdProvider";
    }
}
