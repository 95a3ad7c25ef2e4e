/*
 * Contract between InHouseBiddingAuction and its caller; the auction's AtomicBoolean enforces the
 * single call.
 */
package com.melravo.sdk.bidding.auction;

import com.melravo.sdk.bidding.gen.Bid;

import java.util.List;

/**
 * Called once, on the main thread, with the bids best first; the list is empty on failure or
 * timeout.
 */
public interface AuctionListener {
    void onAuctionCompleted(List<Bid> bids);
}
