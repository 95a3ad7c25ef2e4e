/*
 * Builds the Facebook provider for the ad type in the config set earlier, either rewarded video or
 * interstitial. It creates event data tagged with the FAN network, the config's app id as instance
 * id, the unit id and the SDK version. It wraps that data in an event reporter named after the
 * provider class and passes the reporter to the provider's constructor. setConfig must be called
 * before build, and any other ad type throws IllegalStateException.
 */
package com.melravo.sdk.providers.facebook;

import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;

public class FacebookProviderBuilder {
    private AdConfig config;

    public FacebookProviderBuilder setConfig(AdConfig config) {
        this.config = config;
        return this;
    }

    public AdProvider build() {
        String logName;
        // This check runs before any event data or reporter is made, so an unsupported type fails
        // at once and the second switch's default is never reached.
        switch (config.adType) {
            case REWARDED_VIDEO:
                logName = "FacebookRewardedVideoProvider";
                break;
            case INTERSTITIAL:
                logName = "FacebookInterstitialProvider";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + config.adType);
        }
        AdEventData adEventData = new AdEventData(
                AdNetworkType.FAN, config.adType, config.appId, config.adUnitId, FacebookSdkHelper.getSdkVersion());
        AdProviderEventReporter reporter = new AdProviderEventReporter(
                adEventData, ErrorReporter.getInstance(), logName);
        switch (config.adType) {
            case REWARDED_VIDEO:
                return new FacebookRewardedVideoProvider(config, reporter);
            case INTERSTITIAL:
                return new FacebookInterstitialProvider(config, reporter);
            default:
                throw new IllegalStateException("Unexpected value: " + config.adType);
        }
    }
}
