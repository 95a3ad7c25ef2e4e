// Stand-in for the BiddingKit SDK enum com.facebook.biddingkit.gen.FacebookAdBidFormat: only the members this project calls.
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {
  INTERSTITIAL,
  REWARDED_VIDEO
}
