// Stand-in for the Audience Network SDK class com.facebook.ads.AdError: only the members this project calls.
package com.facebook.ads;

public class AdError {
  private int errorCode;
  private String errorMessage;

  /**
   * Nothing sets these fields, so this stub gives code 0 and a null message.
   */
  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
