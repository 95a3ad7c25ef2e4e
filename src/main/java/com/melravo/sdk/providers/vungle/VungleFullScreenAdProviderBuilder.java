/*
 * Builds a VungleFullScreenAdProvider from an AdConfig and gives it an AdProviderEventReporter
 * tagged with the network type, ad type, app id, ad unit id and Vungle SDK version. setConfig must
 * be called before build, because build reads the config fields.
 */
package com.melravo.sdk.providers.vungle;

import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.events.AdProviderEventReporter;
import com.melravo.sdk.providers.common.AdEventData;

@SuppressWarnings("unused")
public class VungleFullScreenAdProviderBuilder {

  private AdConfig config;

  public VungleFullScreenAdProviderBuilder() {
  }

  public VungleFullScreenAdProviderBuilder setConfig(AdConfig config) {
    this.config = config;
    return this;
  }

  public VungleFullScreenAdProvider build() {
    AdEventData adEventData = new AdEventData(
        AdNetworkType.VUNGLE,
        config.adType,
        config.appId,
        config.adUnitId,
        VungleFullScreenAdProvider.getSdkVersion());
    AdProviderEventReporter eventReporter = new AdProviderEventReporter(adEventData,
        ErrorReporter.getInstance(),
        "VungleFullScreenAdProvider");

    // Each build makes a new provider, and each provider queues its own init task.
    return new VungleFullScreenAdProvider(config, eventReporter);
  }
}
