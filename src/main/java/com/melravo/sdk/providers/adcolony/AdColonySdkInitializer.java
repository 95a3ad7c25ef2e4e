/*
 * Process-wide AdColony setup and request routing shared by every AdColony provider. initialize
 * configures the SDK once, with privacy consent, a user id, the child-directed flag and test mode,
 * then installs one global reward listener. requestAd records each zone's callback in a static map
 * before requesting an interstitial, and that global listener uses the map to pass each reward to
 * the callback of its zone. Map entries are replaced per zone and never removed.
 */
package com.melravo.sdk.providers.adcolony;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyReward;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.Pam;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdColonySdkInitializer {

    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Keyed by zone id; the latest requestAd for a zone wins, and rewards for unregistered zones
     * are dropped.
     */
    private static Map<String, AdColonyAdCallback> zoneListeners = new HashMap<>();

    public static synchronized void initialize(Context context, String appId, boolean testMode){

        // The cast below fails for any Context that is not an Activity.
        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");

        Activity activity = (Activity)context;

        // The flag is set before configuring, so a configure that fails is not attempted again by
        // later calls.
        if (initialized.getAndSet(true)){
            return;
        }

        SdkLogger.logDebug("AdColony initalizing...");

        String userId = getUserId(activity);
        Boolean isChildDirected = DeviceInfo.getInstance(context).isChildDirected();

        // applyPrivacyConsent returns the same options object, which lets the remaining setters
        // chain onto it.
        AdColonyAppOptions options = applyPrivacyConsent(new AdColonyAppOptions(), Pam.getPrivacyConsent())
                .setUserID(userId)
                .setIsChildDirectedApp(isChildDirected)
                .setTestModeEnabled(testMode);

        boolean success = AdColony.configure(activity, options, appId);
        if (!success) {

            SdkLogger.logError("AdColony failed to initialize");
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "AdColony Initialization failed");
            return;
        }

        // Only installed after a successful configure, so rewards are never routed when
        // initialization failed.
        AdColony.setRewardListener(reward -> onReward(reward));
    }

    private static void dispatchReward(AdColonyReward reward)
    {
        // Null rewards and rewards for zones with no registered callback are ignored silently.
        if (reward == null)
        {
            return;
        }
        String zoneId =  reward.getZoneID();
        AdColonyAdCallback listener = zoneListeners.get(zoneId);
        if (listener == null)
        {
            return;
        }

        listener.onRewardReceived(reward);
    }

    private static void onReward(AdColonyReward reward)
    {
        dispatchReward(reward);
    }

    static void requestAd(String zoneId, AdColonyAdCallback listener, String extra)
    {
        try
        {
            SdkLogger.logEntry();
            // Registered before the request so a reward for this zone can be routed even if it
            // arrives quickly.
            zoneListeners.put(zoneId, listener);
            boolean res = AdColony.requestInterstitial(zoneId, listener);
            // A false return is treated as the SDK not being ready and reaches the provider as a
            // load failure with reason "INIT_TIMED_OUT".
            if (!res) {
                SdkLogger.logError("Load called but not initialized. failing load.");
                listener.onFailure("INIT_TIMED_OUT");
            }

        }
        catch (Throwable ex)
        {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
            listener.onFailure("EXCEPTION:"+ex.getMessage());
        }
    }

    private static AdColonyAppOptions applyPrivacyConsent(AdColonyAppOptions options, Pam.PrivacyConsent consent) {
        // Any other consent value leaves the options unchanged, with no framework flags or consent
        // strings set.
        switch (consent) {
            case NON_RESTRICTED:
                applyPrivacyFrameworks(options);
                // Both frameworks are marked required and receive the same consent value, "1" here
                // and "0" in the restricted case.
                options.setPrivacyConsentString("GDPR", "1")
                        .setPrivacyConsentString("CCPA", "1");
                break;
            case RESTRICTED:
                applyPrivacyFrameworks(options);
                options.setPrivacyConsentString("GDPR", "0")
                        .setPrivacyConsentString("CCPA", "0");
                break;
        }
        return options;
    }

    private static void applyPrivacyFrameworks(AdColonyAppOptions options) {
        options.setPrivacyFrameworkRequired("GDPR", true)
                .setPrivacyFrameworkRequired("CCPA", true);
    }

    /**
     * An external user id wins when non-empty; otherwise a random UUID is created once, stored in
     * private preferences, and reused on later launches.
     */
    private static String getUserId(Context context) {
        String userId = Pam.getExternalUserId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        //else get random user id
        SharedPreferences prefs = context.getSharedPreferences("adcolony_prefs", Context.MODE_PRIVATE);
        String userIdPrefKey = "adcolonyUserId";
        userId = prefs.getString(userIdPrefKey, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit()
                    .putString(userIdPrefKey, userId)
                    .apply();
        }
        return userId;
    }
}
