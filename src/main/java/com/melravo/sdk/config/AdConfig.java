/*
 * Immutable value handed to an ad provider. It holds the Activity to load and show in, the ad
 * format, the network, whether the source is priced or bid, the network's app and unit ids, and
 * the app's mediation settings. Its public final fields are set once in the constructor.
 */
package com.melravo.sdk.config;

import android.app.Activity;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;

/**
 * What a provider needs to know of its ad source, built by ProviderFactory.
 */
public class AdConfig {

    public final Activity context;
    public final AdType adType;
    public final AdNetworkType adNetworkType;
    public final AdUnitType adUnitType;
    public final String appId;
    public final String adUnitId;
    public final AppMediationSettings settings;

    public AdConfig(Activity context, AdType adType, AdNetworkType adNetworkType, AdUnitType adUnitType,
            String appId, String adUnitId, AppMediationSettings settings) {
        this.context = context;
        this.adType = adType;
        this.adNetworkType = adNetworkType;
        this.adUnitType = adUnitType;
        this.appId = appId;
        this.adUnitId = adUnitId;
        this.settings = settings;
    }
}
