// Stand-in for the Audience Network SDK class com.facebook.ads.AdSettings: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
  public static void setDataProcessingOptions(String[] options) {}

  public static void setDataProcessingOptions(String[] options, int country, int state) {}

  public static void turnOnSDKDebugger(Context context) {}
}
