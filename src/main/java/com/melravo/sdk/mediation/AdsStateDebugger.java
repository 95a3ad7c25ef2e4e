/*
 * Writes ad state changes to the SDK debug log as name and details.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.SdkLogger;

public class AdsStateDebugger {

  public void reportState(String stateName, String details) {
    SdkLogger.logDebug("AdState " + stateName + ": " + details);
  }
}
