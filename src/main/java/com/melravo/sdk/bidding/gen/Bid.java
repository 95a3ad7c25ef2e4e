/*
 * Read-only view of one bid; getPrice may be null, and InHouseBiddingAuction sorts such bids last.
 */
package com.melravo.sdk.bidding.gen;

/**
 * One bid from an auction. getBidderName is a BidderType constant name.
 */
public interface Bid {
    String getBidderName();

    Double getPrice();

    String getPayload();
}
