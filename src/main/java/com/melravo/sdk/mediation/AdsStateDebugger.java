package com.melravo.sdk.mediation;

/**
 * Set through Pam.setAdStateDebugger. Pam keeps the instance in a static field.
 */
public class AdsStateDebugger {

  public void reportState(String stateName, String details) {
    throw null;
  }
}
