/*
 * Builds an AdColonyFullScreenAdProvider with its own event reporter; withParams must be called
 * before build, since build reads params directly.
 */
package com.melravo.sdk.providers.adcolony;

import com.adcolony.sdk.AdColony;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;

public class AdColonyFullScreenAdProviderBuilder
{
    private AdConfig params;

    public AdColonyFullScreenAdProviderBuilder withParams(AdConfig params)
    {
        this.params = params;
        return this;
    }

    public AdColonyFullScreenAdProvider build()
    {
        // Every event the reporter sends is tagged with the network type, ad type, app id, unit id
        // and the AdColony SDK version read at build time.
        AdEventData adEventData = new AdEventData(AdNetworkType.ADCOLONY, params.adType, params.appId, params.adUnitId, AdColony.getSDKVersion());

        // This fixed string is the provider name and prefixes every load and show failure reason.
        AdProviderEventReporter eventListener = new AdProviderEventReporter(adEventData, ErrorReporter.getInstance(), "AdColonyFullScreenAdProvider");

        return new AdColonyFullScreenAdProvider(params, eventListener);
    }
}
