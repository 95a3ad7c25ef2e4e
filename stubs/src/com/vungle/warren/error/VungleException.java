// Stand-in for the Vungle SDK class com.vungle.warren.error.VungleException: only the members this project calls.
package com.vungle.warren.error;

public class VungleException extends Exception {
  private int exceptionCode;

  public int getExceptionCode() {
    // Always 0 here, since nothing ever sets a code.
    return exceptionCode;
  }
}
