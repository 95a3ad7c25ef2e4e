/*
 * Each network carries a short id that events use. AdUnitInfoDeserializer maps any unrecognized
 * network name to UKNOWN rather than failing the whole configuration.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Ad networks named by the mediation instructions. UKNOWN stands for any other name.
 */
public enum AdNetworkType implements Proguard.Keep {
  ADCOLONY("AC"),
  ADMOB("AM"),
  GAM("GM"),
  FAN("FB"),
  FYBER("FY"),
  HYPRMX("HX"),
  IRONSOURCE("IS"),
  OGURY("OG"),
  UNITY("UN"),
  VUNGLE("VU"),
  TEST("T"),
  UKNOWN("U");

  private final String shortId;

  AdNetworkType(String shortId) {
    this.shortId = shortId;
  }

  /**
   * The id that events carry.
   */
  public String getShortId() {
    return shortId;
  }
}
