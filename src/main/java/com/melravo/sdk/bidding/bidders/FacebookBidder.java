/*
 * Fixes the bidder type to FACEBOOK; the ids and token pass straight to AuctionBidder.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class FacebookBidder extends AuctionBidder {
    public FacebookBidder(String appId, String placementId, String token) {
        super(BidderType.FACEBOOK, appId, placementId, token);
    }
}
