// Stand-in for the Ogury SDK class com.ogury.core.OguryError: only the members this project calls.
package com.ogury.core;

public class OguryError extends Exception {
  private int errorCode;

  /**
   * Always 0 here, since nothing sets the code.
   */
  public int getErrorCode() {
    return errorCode;
  }
}
