/*
 * Bidder kinds; Gson writes the constant name as each AuctionBidder's type.
 */
package com.melravo.sdk.bidding.dtos;

public enum BidderType {
    ADCOLONY,
    FACEBOOK,
    IRONSOURCE,
    UNITY,
    VUNGLE
}
