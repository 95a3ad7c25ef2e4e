// Stand-in for the Audience Network SDK class com.facebook.ads.AdSettings: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
  private static String[] dataProcessingOptions;

  public static void setDataProcessingOptions(String[] options) {
    dataProcessingOptions = options;
  }

  /**
   * Country and state are dropped here, while the real SDK stores them with the options.
   */
  public static void setDataProcessingOptions(String[] options, int country, int state) {
    dataProcessingOptions = options;
  }

  public static String[] getDataProcessingOptions() {
    return dataProcessingOptions;
  }

  public static void turnOnSDKDebugger(Context context) {}
}
