// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds: only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
  private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

  /**
   * Does nothing here; the real call starts the Mobile Ads SDK.
   */
  public static void initialize(Context context) {}

  public static RequestConfiguration getRequestConfiguration() {
    return requestConfiguration;
  }

  public static void setRequestConfiguration(RequestConfiguration configuration) {
    requestConfiguration = configuration;
  }

  public static String getVersion() {
    return "22.6.0";
  }
}
