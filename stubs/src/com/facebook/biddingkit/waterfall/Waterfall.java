// Stand-in for the BiddingKit SDK interface com.facebook.biddingkit.waterfall.Waterfall: only the members this project calls.
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface Waterfall {
  Waterfall createWaterfallCopy();

  Iterable<WaterfallEntry> entries();

  void insert(WaterfallEntry entry);

  void insert(Bid bid);
}
