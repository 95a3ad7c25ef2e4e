/*
 * Lazily created singleton that reads the SDK key from DeviceInfo on every call, keeping no key of
 * its own.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.DeviceInfo;

class SdkKeyProvider {

    private static SdkKeyProvider instance = null;

    private SdkKeyProvider() {
    }

    public static SdkKeyProvider getInstance() {
        // No synchronisation; the instance holds no state, so a duplicate would behave the same.
        if (instance == null) {
            instance = new SdkKeyProvider();
        }
        return instance;
    }

    String getSdkKey(Context context) {
        return readSdkKey(context);
    }

    private String readSdkKey(Context context) {
        return DeviceInfo.getInstance(context).getSdkKey();
    }
}
