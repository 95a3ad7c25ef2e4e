/*
 * Builds the AdMob or Ad Manager provider for one AdConfig. It chooses a reporter name from the
 * network type, creates the event data and event reporter, then constructs the rewarded or
 * interstitial provider according to the ad type. setConfig must be called before createProvider,
 * which throws IllegalStateException for any network or ad type it does not handle.
 */
package com.melravo.sdk.providers.admob;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.mediation.events.AdProviderEvents;
import com.melravo.sdk.providers.common.AdEventData;

public class AdmobProviderFactory {

    private AdConfig config;

    /**
     * Returns this so the calls can be chained as setConfig(config).createProvider().
     */
    public AdmobProviderFactory setConfig(AdConfig adConfig) {
        this.config = adConfig;
        return this;
    }

    public AdProvider createProvider() {
        String providerName;
        switch (config.adNetworkType) {
            case ADMOB:
                providerName = "AdmobRewardedVideoProvider";
                break;
            case GAM:
                providerName = "GoogleAdManagerRewardedVideoProvider";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + config.adNetworkType);
        }

        // The same AdEventData object goes to the reporter and, for interstitials, to the provider
        // as well, so both record events against one set of ad details.
        AdEventData adEventData = new AdEventData(config.adNetworkType, config.adType, config.adUnitId,
                config.adUnitId, AdmobSdkHelper.getSdkVersion());
        AdProviderEvents adProviderEventReporter =
                new AdProviderEventReporter(adEventData, ErrorReporter.getInstance(), providerName);

        switch (config.adType) {
            case REWARDED_VIDEO:
                return new AdmobRewardedVideoProvider(config, adProviderEventReporter);
            case INTERSTITIAL:
                return new AdmobInterstitialProvider(config, adEventData, adProviderEventReporter);
            default:
                throw new IllegalStateException("Unexpected value: " + config.adType);
        }
    }

}
