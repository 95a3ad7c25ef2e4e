/*
 * Builds a FyberFullScreenAdProvider from an AdConfig, giving it an AdProviderEventReporter whose
 * AdEventData holds the Fyber network type, the config's ad type, app id and ad unit id, and the
 * running Fyber SDK version.
 */
package com.melravo.sdk.providers.fyber;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;

public class FyberFullScreenAdProviderBuilder {

    private AdConfig config;
        
    public FyberFullScreenAdProviderBuilder withConfig(AdConfig config) {
        
        this.config = config;
        return this;
    }
        
    /**
     * withConfig must be called first; while config is still null, the first field read throws
     * NullPointerException.
     */
    public FyberFullScreenAdProvider build() {

        AdEventData data = new AdEventData(AdNetworkType.FYBER, config.adType, config.appId, config.adUnitId, InneractiveAdManager.getVersion());
        AdProviderEventReporter eventReporter = new AdProviderEventReporter(data, ErrorReporter.getInstance(), "FyberFullScreenAdProvider");

        return new FyberFullScreenAdProvider(config, eventReporter);
    }
}
