/*
 * Runs HyprMX SDK initialization once per process for all HyprMX providers and lets loads wait for
 * its outcome. initialize claims a static flag and hands doInitialize to
 * AndroidUtils.runOnUiThread. doInitialize resolves consent and a user id, then starts the SDK
 * with a listener that releases the static latch on success or failure, and awaitInit blocks loads
 * on that latch. After a failure, a timer clears the flag and installs a fresh latch so a later
 * initialize call can try again.
 */
package com.melravo.sdk.providers.hyprmx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXIf;
import com.hyprmx.android.sdk.core.HyprMXState;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.Pam;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HyprmxInitializer {
    /**
     * Not final, because a failed initialization replaces it; awaitInit waits on whichever latch
     * is current when it is called.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);  // need only one initialization
    private static AtomicBoolean initStarted = new AtomicBoolean(false);

    private static void doInitialize(Context context, String appId, long timeoutSeconds) {

        SdkLogger.logDebug("Calling init.");
        ConsentStatus status = toConsentStatus(Pam.getPrivacyConsent());
        String externalUserId = Pam.getExternalUserId();
        // An external id wins when non-empty; otherwise a UUID saved in the private hyprmx_prefs
        // store keeps the id stable across launches.
        if (TextUtils.isEmpty(externalUserId)) externalUserId = getOrCreateUserId(context);
        boolean limitAdTrackingEnabled = DeviceInfo.getInstance(context).isLimitAdTracking();
        HyprMX.INSTANCE.initialize(context, appId, externalUserId, status, limitAdTrackingEnabled, new HyprMXIf.HyprMXInitializationListener() {

            @Override
            public void initializationComplete() {
                SdkLogger.logDebug("HyprMX initialized");
                initLatch.countDown();
            }

            @Override
            public void initializationFailed() {
                SdkLogger.logError("HyprMX failed to initialize");
                // Released before the retry is scheduled, so waiting loads wake at once and see
                // INITIALIZATION_FAILED instead of waiting out their timeout.
                initLatch.countDown();
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "HyprMX Initialization failed.");

                // If initialization is still failed after the timeout, allow another attempt on a later call.
                new Timer().schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs timeoutSeconds after the failure, converted to milliseconds
                                // (30 gives 30000), and resets only if the state is still
                                // INITIALIZATION_FAILED at that moment.
                                if (HyprMX.INSTANCE.getInitializationState() == HyprMXState.INITIALIZATION_FAILED) {
                                    SdkLogger.logDebug("Will retry initializing again next time.");
                                    initStarted.set(false);
                                    initLatch = new CountDownLatch(1);
                                }
                            }
                        },
                        timeoutSeconds * 1000
                );
            }
        });
    }

    static boolean awaitInit(int timeoutSeconds) throws InterruptedException {
        return initLatch.await(timeoutSeconds, TimeUnit.SECONDS);
    }


    /**
     * synchronized together with getAndSet lets only one call start initialization until a failure
     * resets the flag; other calls return at once and rely on awaitInit.
     */
    public static synchronized void initialize(Context context, String appId, long timeoutSeconds) {
        if (!initStarted.getAndSet(true)) {
            SdkLogger.logDebug("Initializing");
            AndroidUtils.runOnUiThread(() -> doInitialize(context, appId, timeoutSeconds));
        } else {
            SdkLogger.logDebug("HyprMX init already called - skipping.");
        }
    }

    private static String getOrCreateUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hyprmx_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("hyprUserId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("hyprUserId", id).apply();
        }
        return id;
    }

    /**
     * Any consent value other than NON_RESTRICTED or RESTRICTED maps to CONSENT_STATUS_UNKNOWN.
     */
    private static ConsentStatus toConsentStatus(Pam.PrivacyConsent consent) {

        switch (consent) {
            case NON_RESTRICTED:
                return ConsentStatus.CONSENT_GIVEN;
            case RESTRICTED:
                return ConsentStatus.CONSENT_DECLINED;
            default:
                return ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }
    }

    /**
     * A fixed string rather than one read from the SDK; the builder and the provider report it as
     * the HyprMX version.
     */
    public static String getSdkVersion() {
        return "6.0.3";
    }
}
