// Stand-in for the BiddingKit SDK interface com.facebook.biddingkit.waterfall.WaterfallEntry: only the members this project calls.
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface WaterfallEntry {
  Bid getBid();

  double getCPMCents();

  String getEntryName();
}
