/*
 * Fixes the bidder type to VUNGLE; the ids and token pass straight to AuctionBidder.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class VungleBidder extends AuctionBidder {
    public VungleBidder(String appId, String placementId, String token) {
        super(BidderType.VUNGLE, appId, placementId, token);
    }
}
