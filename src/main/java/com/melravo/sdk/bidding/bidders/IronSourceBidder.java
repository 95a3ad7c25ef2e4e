/*
 * Fixes the bidder type to IRONSOURCE; the ids and token pass straight to AuctionBidder.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class IronSourceBidder extends AuctionBidder {
    public IronSourceBidder(String appId, String placementId, String token) {
        super(BidderType.IRONSOURCE, appId, placementId, token);
    }
}
