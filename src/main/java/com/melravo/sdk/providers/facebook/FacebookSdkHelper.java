/*
 * Groups process-wide Audience Network helpers used by both Facebook providers. It maps Facebook
 * error codes to mediation AdError values, runs the SDK init once under a static flag, logs the
 * init result and looks up the SDK version. Only the first initialize call does anything. Later
 * calls, even with another context, are ignored, and the flag stays set even if init fails.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.providers.common.VersionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookSdkHelper {
   private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Any code not listed here maps to UNKNOWN.
     */
    public static AdError toAdError(int code) {
        switch (code) {
            case 2000:
                return AdError.SERVER_ERROR;
            case 1002:
                return AdError.LOAD_TOO_FREQUENTLY;
            case 1001:
                return AdError.NO_FILL;
            case 2001:
                return AdError.INTERNAL_ERROR;
            case 1000:
                return AdError.NETWORK_ERROR;
            default:
                return AdError.UNKNOWN;
        }
    }

    public static void initialize(Context context) {
        if (!initStarted.getAndSet(true)) {
            // The SDK debugger is turned on only under trace logging, before the init starts.
            if (SdkLogger.isTraceEnabled()) {
                AdSettings.turnOnSDKDebugger(context);
            }
            AudienceNetworkAds.buildInitSettings(context).withInitListener(FacebookSdkHelper::onInitResult).initialize();
        }
    }

    private static void onInitResult(AudienceNetworkAds.InitResult initResult) {
        SdkLogger.logEntry();
        // A null result or message is logged as "unknown". A null result counts as a failure and
        // is reported.
        String message = initResult != null && initResult.getMessage() != null ? initResult.getMessage() : "unknown";
        if (initResult != null && initResult.isSuccess()) {
            SdkLogger.logDebug(message);
        } else {
            SdkLogger.logWarning(message);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Failed initializing FAN: " + message);
        }
    }

    public static String getSdkVersion() {
        // Returns "unknown" when the SDK's BuildConfig version field can't be read.
        return VersionUtils.getVersionName(BuildConfig.class);
    }
}
