/*
 * Fixes the bidder type to ADCOLONY; the ids and token pass straight to AuctionBidder.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class AdcolonyBidder extends AuctionBidder {
    public AdcolonyBidder(String appId, String placementId, String token) {
        super(BidderType.ADCOLONY, appId, placementId, token);
    }
}
