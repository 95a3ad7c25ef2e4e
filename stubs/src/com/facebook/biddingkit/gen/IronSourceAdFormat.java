// Stand-in for the BiddingKit SDK enum com.facebook.biddingkit.gen.IronSourceAdFormat: only the members this project calls.
package com.facebook.biddingkit.gen;

public enum IronSourceAdFormat {
  INTERSTITIAL,
  REWARDED_VIDEO
}
