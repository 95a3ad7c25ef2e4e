// Stand-in for the BiddingKit SDK class com.facebook.biddingkit.gen.Bid: only the members this project calls.
package com.facebook.biddingkit.gen;

public class Bid {
  private final String bidderName;
  private final double price;
  private final String payload;

  public Bid(String bidderName, double price, String payload) {
    this.bidderName = bidderName;
    this.price = price;
    this.payload = payload;
  }

  public String getBidderName() {
    return bidderName;
  }

  public double getPrice() {
    return price;
  }

  public String getPayload() {
    return payload;
  }
}
