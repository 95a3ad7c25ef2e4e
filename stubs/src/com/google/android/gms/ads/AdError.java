// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdError: only the members this project calls.
package com.google.android.gms.ads;

public class AdError {
  int code;

  /**
   * Always 0 here, since nothing sets the code.
   */
  public int getCode() {
    return code;
  }
}
