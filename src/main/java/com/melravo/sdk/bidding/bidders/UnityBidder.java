/*
 * Fixes the bidder type to UNITY; the ids and token pass straight to AuctionBidder.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class UnityBidder extends AuctionBidder {
    public UnityBidder(String appId, String placementId, String token) {
        super(BidderType.UNITY, appId, placementId, token);
    }
}
