// Stand-in for the Ogury SDK class com.ogury.sdk.OguryConfiguration: only the members this project calls.
package com.ogury.sdk;

import android.content.Context;

public class OguryConfiguration {
  public static class Builder {
    public Builder(Context context, String assetKey) {}

    public OguryConfiguration build() {
      return new OguryConfiguration();
    }
  }
}
