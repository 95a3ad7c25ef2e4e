/*
 * Base of the per-network bidders, whose subclasses only fix the BidderType. The JSON keys are the
 * field names type, appId, placementId and token, and type is written as its constant name.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

/**
 * One bidder entry of the auction request; Gson writes these fields as they are.
 */
public abstract class AuctionBidder {
    private final BidderType type;
    private final String appId;
    private final String placementId;
    private final String token;

    protected AuctionBidder(BidderType type, String appId, String placementId, String token) {
        this.type = type;
        this.appId = appId;
        this.placementId = placementId;
        this.token = token;
    }
}
