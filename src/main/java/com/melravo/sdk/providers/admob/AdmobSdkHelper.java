/*
 * Holds the Google Mobile Ads setup shared by both providers: one-time SDK initialization, mapping
 * SDK error codes to mediation AdError values, and building AdMob or Ad Manager requests with
 * privacy extras. Initialization and every request build reapply the under-age-of-consent tag from
 * DeviceInfo, so a change in that value takes effect on the next load. The only state is the
 * process-wide initialized flag.
 */
package com.melravo.sdk.providers.admob;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.CcpaUtils;
import com.melravo.sdk.mediation.Pam;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobSdkHelper {

    /**
     * Set once and never reset, so MobileAds.initialize runs at most once per process, even when
     * several providers or threads call initialize.
     */
    static AtomicBoolean initialized = new AtomicBoolean(false);


    /**
     * Any code other than the four listed becomes UNKNOWN.
     */
    static AdError toAdError(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return AdError.INVALID_REQUEST;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return AdError.NETWORK_ERROR;
            case AdRequest.ERROR_CODE_NO_FILL:
                return AdError.NO_FILL;
            default:
                return AdError.UNKNOWN;
        }
    }

    public static void initialize(Context context) {
        // getAndSet checks and sets the flag in one atomic step, so when two callers race only the
        // first runs the body.
        if (!initialized.getAndSet(true)) {
            // The tag is applied before MobileAds.initialize so that it is already in place for
            // the first requests.
            applyUnderAgeTag(context);
            MobileAds.initialize(context);
        }
    }

    static void applyUnderAgeTag(Context appContext) {
        boolean isUnderConsentAge = DeviceInfo.getInstance(appContext).isUnderAgeOfConsent();

        // 1 marks the user as under the age of consent and 0 as not.
        int tagForChild = isUnderConsentAge ? 1 : 0;

        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
        // A new configuration is written only when the stored tag differs, and toBuilder keeps the
        // rest of the existing configuration.
        if (requestConfiguration != null && requestConfiguration.getTagForUnderAgeOfConsent() != tagForChild) {
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForUnderAgeOfConsent(tagForChild)
                    .build());
        }
    }

    static AdRequest buildAdRequest(Context context, AppMediationSettings settings) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // RESTRICTED consent adds extras with "npa" set to "1" and "rdp" set to 1. Otherwise, if
        // the settings feature is on, the same keys are sent with zero values. If neither applies,
        // no extras bundle is added.
        if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else if (settings.getFeatureAlwaysReportAdmobPrivacy()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "0");
            extras.putInt("rdp", 0);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        applyUnderAgeTag(context);

        return builder.build();
    }

    static AdManagerAdRequest buildAdManagerRequest(Context context) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // Unlike the AdMob path, this extras bundle is always added; it carries the CCPA string
        // and, under RESTRICTED consent, "npa" set to "1".
        Bundle extras = new Bundle();

        String ccpaPrivacyString = CcpaUtils.getCcpaString(context);
        SdkLogger.logDebug("GAM CCPA iab privacy string: " + ccpaPrivacyString);
        extras.putString("IABUSPrivacy_String",ccpaPrivacyString);

        if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
            extras.putString("npa", "1");
        }

        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        applyUnderAgeTag(context);
        return builder.build();
    }


    public static String getSdkVersion() {
        // Falls back to "unknown" if the SDK version cannot be read, so callers always get a
        // string.
        try {
            return MobileAds.getVersion().toString();
        } catch (Throwable t) {
            return "unknown";
        }
    }
}
