/*
 * Lists the auction clients the mediation settings can choose from. IN_HOUSE is the default there.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AuctionClientType implements Proguard.Keep {
  IN_HOUSE,
  BIDDING_KIT
}
