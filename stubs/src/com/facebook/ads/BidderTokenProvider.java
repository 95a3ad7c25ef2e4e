// Stand-in for the Audience Network SDK class com.facebook.ads.BidderTokenProvider: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {
  /**
   * A new random value on every call, not a real bidder token.
   */
  public static String getBidderToken(Context context) {
    return UUID.randomUUID().toString();
  }
}
