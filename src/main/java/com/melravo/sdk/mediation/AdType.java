/*
 * The two full-screen formats; AdUnitsManager keeps one shared ad unit for each, and events carry
 * the short id.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdType implements Proguard.Keep {
  INTERSTITIAL("I"),
  REWARDED_VIDEO("R");

  private final String shortId;

  AdType(String shortId) {
    this.shortId = shortId;
  }

  /**
   * The id that events carry.
   */
  public String getShortId() {
    return shortId;
  }
}
