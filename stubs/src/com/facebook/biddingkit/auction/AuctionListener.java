// Stand-in for the BiddingKit SDK interface com.facebook.biddingkit.auction.AuctionListener: only the members this project calls.
package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.waterfall.Waterfall;

public interface AuctionListener {
  void onAuctionCompleted(Waterfall waterfall);
}
