/*
 * Starts the Ogury SDK at most once per process and converts Ogury error codes into mediation
 * AdError values.
 */
package com.melravo.sdk.providers.ogury;

import android.content.Context;

import com.ogury.cm.OguryChoiceManagerExternal;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.Pam;

import java.util.concurrent.atomic.AtomicBoolean;

public class OguryInitializer {
    /**
     * Shared by all providers; it goes true on the first initializeSdk call and is never reset.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initializeSdk(Context context, String assetKey) {
        try {
            // getAndSet lets exactly one caller through. The flag stays true even if start throws,
            // so a failed start is not retried.
            if (!initialized.getAndSet(true)) {
                Ogury.start(new OguryConfiguration.Builder(context, assetKey).build());
                // Consent is passed as true only when the privacy consent is NON_RESTRICTED, and
                // false for every other value.
                OguryChoiceManagerExternal
                        .setConsent(Pam.getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED,
                                "CUSTOM");
                SdkLogger.logDebug("Ogury initialized");
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    /**
     * Maps an Ogury error code to the mediation {@link AdError}.
     */

    static AdError toAdError(OguryError error) {
        // For example, code 2003 maps to TIMEOUT, which the provider handles as the ad no longer
        // being available. Codes 2002 and 2007 share INTERNAL_ERROR, and any code not listed maps
        // to UNKNOWN.
        switch (error.getErrorCode()) {
            case 0:
                return AdError.NETWORK_ERROR;
            case 2000:
                return AdError.UNKNOWN;
            case 2001:
                return AdError.DISABLED;
            case 2002:
            case 2007:
                return AdError.INTERNAL_ERROR;
            case 2003:
                return AdError.TIMEOUT;
            case 2004:
            case 2006:
                return AdError.NOT_CONFIGURED;
            case 2005:
                return AdError.SERVER_ERROR;
            case 2008:
                return AdError.NO_FILL;
            case 2009:
                return AdError.SHOW_FAILED;
            default:
                return AdError.UNKNOWN;
        }
    }
}
