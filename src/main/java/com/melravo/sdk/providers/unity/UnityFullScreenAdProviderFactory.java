/*
 * Builds a UnityFullScreenAdProvider from the AdConfig given to setConfig, which must be called
 * before build. It fills AdEventData with the config's ad type, app id, ad unit id and the Unity
 * Ads version, then wraps it in an AdProviderEventReporter. Only that reporter reaches the
 * provider.
 */
package com.melravo.sdk.providers.unity;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;
import com.unity3d.ads.UnityAds;

public class UnityFullScreenAdProviderFactory {
    private AdConfig config;

    public UnityFullScreenAdProviderFactory setConfig(AdConfig config) {
        this.config = config;
        return this;
    }

    public UnityFullScreenAdProvider build() {
        AdEventData providerInfo = new AdEventData(AdNetworkType.UNITY,
                config.adType,
                config.appId,
                config.adUnitId,
                UnityAds.getVersion());

        final AdProviderEventReporter events = new AdProviderEventReporter(
                providerInfo,
                ErrorReporter.getInstance(),
                "UnityFullScreenAdProvider");

        return new UnityFullScreenAdProvider(config, events);
    }
}
