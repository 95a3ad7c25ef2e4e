// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColonyReward: only the members this project calls.
package com.adcolony.sdk;

public class AdColonyReward {
  private final String zoneId;

  AdColonyReward(String zoneId) {
    this.zoneId = zoneId;
  }

  /**
   * The real reward reports the zone's outcome and settings; this stub always succeeds with a
   * fixed name and amount.
   */
  public boolean success() {
    return true;
  }

  public String getRewardName() {
    return "reward";
  }

  public int getRewardAmount() {
    return 1;
  }

  public String getZoneID() {
    return zoneId;
  }
}
