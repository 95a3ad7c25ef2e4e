/*
 * Read by AdUnitInfoDeserializer, where a missing adUnitType becomes PRICE.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * PRICE units sit in the waterfall at a fixed rpm; AUCTION units bid for each request.
 */
public enum AdUnitType implements Proguard.Keep {
  PRICE,
  AUCTION
}
