// Stand-in for the BiddingKit SDK class com.facebook.biddingkit.auction.Auction: only the members this project calls.
package com.facebook.biddingkit.auction;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

public class Auction {
  private final List<Bidder> bidders;

  private Auction(List<Bidder> bidders) {
    this.bidders = bidders;
  }

  /**
   * The real auction goes to a remote server; this stub ignores the placement ID and adds every
   * bidder's local bid to a copy of the waterfall.
   */
  public void startRemoteAuction(String placementId, Waterfall waterfall, AuctionListener listener) {
    Waterfall result = waterfall.createWaterfallCopy();
    for (Bidder bidder : bidders) {
      result.insert(bidder.retrieveBid());
    }
    new Handler(Looper.getMainLooper()).post(() -> listener.onAuctionCompleted(result));
  }

  /**
   * The real call reports the winner; this stub does nothing.
   */
  public void notifyDisplayWinner(WaterfallEntry winner) {}

  public static class Builder {
    private final List<Bidder> bidders = new ArrayList<>();

    public Builder addBidder(Bidder bidder) {
      bidders.add(bidder);
      return this;
    }

    public Auction build() {
      return new Auction(new ArrayList<>(bidders));
    }
  }
}
