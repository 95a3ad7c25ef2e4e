// Stand-in for the BiddingKit SDK class com.facebook.biddingkit.ironsource.IronSourceBidder: only the members this project calls.
package com.facebook.biddingkit.ironsource;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.IronSourceAdFormat;

public class IronSourceBidder extends Bidder {
  public static final String NAME = "IRONSOURCE_BIDDER";

  private IronSourceBidder() {
    super(NAME);
  }

  public static class Builder {
    /**
     * Every argument is ignored here, while the real builder uses them for its bid request.
     */
    public Builder(String appKey, String instanceId, IronSourceAdFormat format, String bidToken) {}

    public Builder setTestMode(boolean testMode) {
      return this;
    }

    public IronSourceBidder build() {
      return new IronSourceBidder();
    }
  }
}
