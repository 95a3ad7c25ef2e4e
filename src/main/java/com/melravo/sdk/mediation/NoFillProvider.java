/*
 * Provider that never delivers an ad: load and show each send a tracking event through
 * AdEventData, then report AdError.NOT_CONFIGURED to the listener on the UI thread.
 * ProviderFactory returns it when no network provider can be built, so callers still get a failure
 * callback.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.config.AdConfig;
import com.melravo.sdk.providers.common.AdEventData;

class NoFillProvider implements AdProvider {

  private final AdEventData eventLogger;
  private AdListener listener;

  NoFillProvider(AdConfig adConfig) {
    SdkLogger.logEntry();
    eventLogger = new AdEventData(
        adConfig.adNetworkType,
        adConfig.adType,
        adConfig.appId,
        adConfig.adUnitId,
        getName());
  }

  @Override
  public void destroy() {
  }

  @Override
  public String getName() {
    return "NoFillProvider";
  }

  @Override
  public void load(Context context, String placementName) {
    eventLogger.sendEvent("OF", "re", getName());

    AndroidUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The null check runs when the posted task executes, so a listener set after load but
        // before the task runs still gets the failure.
        if (listener != null) {
          listener.onFailedToLoad(AdError.NOT_CONFIGURED);
        }
      }
    });
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  @Override
  public void showAd(Context context) {
    eventLogger.sendEvent("OFS", "re", getName());

    // Here the check comes before posting, so a listener set after showAd returns gets no
    // callback.
    if (listener != null) {
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onFailedToShow(AdError.NOT_CONFIGURED);
        }
      });
    }
  }
}
