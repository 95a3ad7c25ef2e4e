// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColonyZone: only the members this project calls.
package com.adcolony.sdk;

public class AdColonyZone {
  private String zoneId;

  /**
   * zoneId is never set, so this stub gives null, unlike the real zone.
   */
  public String getZoneID() {
    return zoneId;
  }
}
