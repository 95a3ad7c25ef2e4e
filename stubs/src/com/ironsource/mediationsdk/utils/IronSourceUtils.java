// Stand-in for the IronSource SDK class com.ironsource.mediationsdk.utils.IronSourceUtils: only the members this project calls.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
  public static String getSDKVersion() {
    return "7.2.3.1";
  }
}
