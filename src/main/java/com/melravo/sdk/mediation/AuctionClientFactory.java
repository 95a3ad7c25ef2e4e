/*
 * Builds the bid-auction client for one auction context and loads that context's bidders into it
 * before returning it. A mock client is chosen only when debug is on and mockMode is set;
 * otherwise the context's client type picks the in-house or BiddingKit client.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.DebugConfig;

class AuctionClientFactory {
    /**
     * Starts false, so the mock branch is never taken unless this is changed.
     */
    private static boolean mockMode = false;

    private static BidAuction newClient(Auction.AuctionContext auctionContext) {

        if (DebugConfig.debug && mockMode) {
            return new MockAuctionClient();
        }
        if (auctionContext.clientType == AuctionClientType.IN_HOUSE) {
            return new InHouseAuctionStrategy();
        } else {
            return new BiddingKitAuctionClient();
        }
    }

    static BidAuction create(Auction.AuctionContext request) {
        BidAuction client = newClient(request);
        // Every client handed out has already received addBid for the same context, so callers can
        // go straight to collecting results.
        client.addBid(request);
        return client;
    }
}
