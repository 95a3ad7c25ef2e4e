// Stand-in for the BiddingKit SDK class com.facebook.biddingkit.bidders.Bidder: only the members this project calls, plus the bid request the auction makes.
package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.Bid;

import java.util.UUID;

public class Bidder {
  private final String name;

  protected Bidder(String name) {
    this.name = name;
  }

  public Bid retrieveBid() {
    // Price in cents; the payload stands for the ad markup the winner loads.
    return new Bid(name, 100, UUID.randomUUID().toString());
  }
}
