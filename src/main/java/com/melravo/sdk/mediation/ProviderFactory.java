/*
 * Turns an AdUnitInfo into an AdProvider: it builds one AdConfig from the unit's ad type, network,
 * unit type, app id and unit id plus the mediation settings, then picks a network-specific builder
 * by network. GAM and ADMOB share the AdMob factory. Unknown or unmatched networks, and any
 * Throwable thrown while building, end in a NoFillProvider that fails loads and shows with
 * NOT_CONFIGURED.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.providers.adcolony.AdColonyFullScreenAdProviderBuilder;
import com.melravo.sdk.providers.admob.AdmobProviderFactory;
import com.melravo.sdk.providers.facebook.FacebookProviderBuilder;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProviderBuilder;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProviderBuilder;
import com.melravo.sdk.providers.ironsource.IronSourceProviderBuilder;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProviderFactory;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProviderFactory;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProviderBuilder;

/**
 * Creates a specific ad network provider based on the passed params
 */
public class ProviderFactory {

  /**
   * Each call builds a fresh provider; the Activity is used only to build the AdConfig.
   */
  static AdProvider createProvider(Activity activity, AdUnitInfo adUnitInfo,
      MediationInstructions adMediationInstructions) {
    AdConfig adConfig = new AdConfig(activity, adUnitInfo.adType,
        adUnitInfo.network, adUnitInfo.adUnitType, adUnitInfo.appId, adUnitInfo.unitId,
        adMediationInstructions.getMediationSettings());

    // Catching Throwable covers Errors as well as exceptions thrown by a builder, so a failing
    // network gets a NoFillProvider instead of an exception.
    try {
      switch (adUnitInfo.network) {
        case UNITY:
          return new UnityFullScreenAdProviderFactory().setConfig(adConfig).build();
        case GAM:
        case ADMOB:
          return new AdmobProviderFactory().setConfig(adConfig).createProvider();
        case FAN:
          return new FacebookProviderBuilder().setConfig(adConfig).build();
        case VUNGLE:
          return new VungleFullScreenAdProviderBuilder().setConfig(adConfig).build();
        case IRONSOURCE:
          return new IronSourceProviderBuilder().withConfig(adConfig).build();
        case OGURY:
          return new OguryFullScreenAdProviderFactory().setConfig(adConfig).build();
        case FYBER:
          return new FyberFullScreenAdProviderBuilder().withConfig(adConfig).build();
        case HYPRMX:
          return new HyprmxFullScreenAdProviderBuilder().withConfig(adConfig).build();
        case ADCOLONY:
          return new AdColonyFullScreenAdProviderBuilder().withParams(adConfig).build();
        case TEST:
          // TestAdProvider reads its fill mode from the unit's app id.
          return new TestAdProvider(adConfig);
        case UKNOWN:
          // After reporting, the UKNOWN case falls through to default and then to the
          // NoFillProvider return.
          ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION
              , "Unknown adunit network: " + adUnitInfo);
        default:
      }
    } catch (Throwable e) {
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
          "No provider for: " + adUnitInfo, e);
    }

    return new NoFillProvider(adConfig);
  }

}
