/*
 * Builds an IronSource AdProvider from an AdConfig; withConfig must be called before build. build
 * picks a log tag by ad type, then builds the event data and an event reporter carrying that tag.
 * It constructs a rewarded-video or interstitial provider with the reporter as its callback, and
 * any other ad type throws IllegalStateException.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;

public class IronSourceProviderBuilder {

    /**
     * Stays null until withConfig is called; build dereferences it immediately.
     */
    private AdConfig config;

    public IronSourceProviderBuilder withConfig(AdConfig config) {
        this.config = config;
        return this;
    }

    public AdProvider build() {
        final String tag;
        switch (config.adType) {
            case REWARDED_VIDEO:
                tag = "IronSourceRewardedVideoProvider";
                break;
            case INTERSTITIAL:
                tag = "IronSourceInterstitialProvider";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + config.adType);
        }

        // Records the network, ad type, app id, raw ad unit id and IronSource SDK version for
        // event reporting.
        AdEventData adEventData = new AdEventData(
                AdNetworkType.IRONSOURCE,
                config.adType,
                config.appId,
                config.adUnitId,
                IronSourceHelper.getSdkVersion()
        );

        AdProviderEventReporter eventReporter = new AdProviderEventReporter(adEventData, ErrorReporter.getInstance(), tag);

        // Repeats the first switch's cases, so its default is reached only for types the first
        // switch already rejected.
        switch (config.adType) {
            case REWARDED_VIDEO:
                return new IronSourceRewardedVideoProvider(config, adEventData, eventReporter);
            case INTERSTITIAL:
                return new IronSourceInterstitialProvider(config, eventReporter);
            default:
                throw new IllegalStateException("Unexpected value: " + config.adType);
        }

    }
}
