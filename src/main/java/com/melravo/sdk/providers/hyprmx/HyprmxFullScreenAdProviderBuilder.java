/*
 * Builds a HyprmxFullScreenAdProvider from an AdConfig, giving it an AdProviderEventReporter whose
 * AdEventData holds the HyprMX network type, the config's ad type, app id and full ad unit id, and
 * HyprmxInitializer's version string; withConfig must be called before build.
 */
package com.melravo.sdk.providers.hyprmx;

import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;

public class HyprmxFullScreenAdProviderBuilder {
    private AdConfig config;

    public HyprmxFullScreenAdProviderBuilder withConfig(AdConfig config) {
        this.config = config;
        return this;
    }
    
    public HyprmxFullScreenAdProvider build() {
        AdEventData data = new AdEventData(AdNetworkType.HYPRMX, config.adType, config.appId, config.adUnitId, HyprmxInitializer.getSdkVersion());
        AdProviderEventReporter eventReporter = new AdProviderEventReporter
                (data, ErrorReporter.getInstance(), "HyprmxFullScreenAdProvider");

        return new HyprmxFullScreenAdProvider(config, eventReporter);
    }
}
