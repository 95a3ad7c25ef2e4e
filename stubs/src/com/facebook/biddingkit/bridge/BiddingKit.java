// Stand-in for the BiddingKit SDK class com.facebook.biddingkit.bridge.BiddingKit: only the members this project calls.
package com.facebook.biddingkit.bridge;

import android.content.Context;

public class BiddingKit {
  public static void setDebugBuild(boolean debugBuild) {}

  public static void init(Context context, String configuration) {}
}
