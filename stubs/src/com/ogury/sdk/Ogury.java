// Stand-in for the Ogury SDK class com.ogury.sdk.Ogury: only the members this project calls.
package com.ogury.sdk;

public class Ogury {
  /**
   * Does nothing here; the real call starts the SDK.
   */
  public static void start(OguryConfiguration configuration) {}

  public static String getSdkVersion() {
    return "5.3.0";
  }
}
