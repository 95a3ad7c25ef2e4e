/*
 * Builds an OguryFullScreenAdProvider from the AdConfig given to setConfig, which must be called
 * before build. It packs the config's ad type, app id, ad unit id and the Ogury SDK version into
 * AdEventData. That data and an AdProviderEventReporter tagged with the provider's name are passed
 * to the new provider.
 */
package com.melravo.sdk.providers.ogury;

import com.ogury.sdk.Ogury;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;

public class OguryFullScreenAdProviderFactory {
    private AdConfig config;

    public OguryFullScreenAdProviderFactory setConfig(AdConfig config) {
        this.config = config;
        return this;
    }

    public OguryFullScreenAdProvider build() {
        AdEventData providerInfo = new AdEventData(AdNetworkType.OGURY,
                config.adType,
                config.appId,
                config.adUnitId,
                Ogury.getSdkVersion());

        final AdProviderEventReporter events = new AdProviderEventReporter(
                providerInfo,
                ErrorReporter.getInstance(),
                "OguryFullScreenAdProvider");

        return new OguryFullScreenAdProvider(config, providerInfo, events);
    }
}
