// Stand-in for the BiddingKit SDK class com.facebook.biddingkit.facebook.bidder.FacebookBidder: only the members this project calls.
package com.facebook.biddingkit.facebook.bidder;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public class FacebookBidder extends Bidder {
  public static final String NAME = "FACEBOOK_BIDDER";

  private FacebookBidder() {
    super(NAME);
  }

  public static class Builder {
    /**
     * Every argument is ignored here, while the real builder uses them to make the bid request.
     */
    public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidToken) {}

    public Builder setTestMode(boolean testMode) {
      return this;
    }

    public Builder setCoppa(boolean coppa) {
      return this;
    }

    public Builder setLimitedDataUse(boolean limitedDataUse) {
      return this;
    }

    public FacebookBidder build() {
      return new FacebookBidder();
    }
  }
}
