package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.DeviceInfo;

public class CcpaUtils {

    /**
     * Both codes are compared case-insensitively. A null in either one means not applicable.
     */
    public static boolean isCcpaApplicable(String country, String continent) {
        return continent != null && country != null && country.equalsIgnoreCase("US") && continent.equalsIgnoreCase("ca");
    }

    /**
     * Always four characters: "1---" when not applicable. Otherwise it is "1YNN" (not opted out
     * of sale) for NON_RESTRICTED and "1YYN" (opted out) for any other consent, null included.
     */
    public static String buildCcpaString(Pam.PrivacyConsent ccpaPrivacyConsent, String country, String continent) {
        if (!isCcpaApplicable(country, continent)) {
            return "1" + "---";
        } else {
            String noticeGivenConsent;

            if (ccpaPrivacyConsent == Pam.PrivacyConsent.NON_RESTRICTED) {
                noticeGivenConsent = "N";
            } else {
                noticeGivenConsent = "Y";
            }

            return "1" + "Y" + noticeGivenConsent + "N";
        }
    }

    public static String getCcpaString(Context context) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        return buildCcpaString(Pam.getPrivacyConsent(), deviceInfo.getCountryCode(), deviceInfo.getRegion());
    }

}
