// Stand-in for the Google Play services class com.google.android.gms.ads.identifier.AdvertisingIdClient: only the members this project calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
  private static final String ID = UUID.randomUUID().toString();

  /**
   * Never blocks or throws here, unlike the real client.
   */
  public static Info getAdvertisingIdInfo(Context context) {
    return new Info();
  }

  public static class Info {
    public String getId() {
      return ID;
    }

    public boolean isLimitAdTrackingEnabled() {
      return false;
    }
  }
}
