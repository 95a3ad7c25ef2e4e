/*
 * Defines an auction contract together with the value types it passes around. A bidder pairs an ad
 * unit with a token source, a bid pairs a bidder with a price and a payload, and a result holds
 * the bids for one ad type. Results go to the registered AuctionResultListener, and finish takes
 * whether the auction was won and a price.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.List;

public interface BidAuction {

    class AuctionBid {

        private BidderInfo bidder;
        private Double bid;
        private String payload;

        AuctionBid(BidderInfo bidder, Double bid, String payload) {
            this.bidder = bidder;
            this.bid = bid;
            this.payload = payload;
        }

        BidderInfo getBidder() {
            return bidder;
        }

        /**
         * Unboxes the stored Double into a primitive double.
         */
        double getBid() {
            return bid;
        }

        String getPayload() {
            return payload;
        }

        @Override
        public String toString() {
            // Shows at most the first ten characters of the payload followed by "..."; for
            // example, "abcdefghijkl" prints as "abcdefghij...".
            String p = payload == null ? "null" : payload.substring(0, Math.min(10, payload.length())) + "...";
            return "Bid{" +
                    "bidder=" + bidder.getAdUnitInfo() +
                    ", bid=" + bid +
                    ", payload='" + p + '\'' +
                    '}';
        }
    }

    interface AuctionResultListener {
        void onResult(BidAuction.AuctionResult res);
    }

    class AuctionResult {
        private AdType adType;

        public AuctionResult(AdType adType, List<AuctionBid> bids) {
            this.adType = adType;
            this.bids = bids;
        }

        public AdType getAdType() {
            return adType;
        }

        /**
         * Instance initializers run before the constructor body, so the constructor's argument
         * always replaces this empty list, even when that argument is null.
         */
        private List<BidAuction.AuctionBid> bids = new ArrayList<>();

        List<BidAuction.AuctionBid> getBids() {
            return bids;
        }

        /**
         * Treats the first bid in the list as the winner and returns it only if its price is above
         * zero. An empty list or a first bid of 0 gives null, and later bids are never examined.
         */
        AuctionBid getWinningBid() {
            if (bids.size() == 0) {
                return null;
            }
            AuctionBid winner = bids.get(0);
            if (winner.getBid() > 0) {
                return winner;
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            return "Result{" +
                    "adType=" + adType +
                    ", bids=" + bids +
                    '}';
        }
    }

    class BidderInfo {
        private AdUnitInfo adUnitInfo;
        private BidderTokenSource tokenProvider;

        public BidderInfo(AdUnitInfo adUnitInfo, BidderTokenSource tokenProvider) {
            this.adUnitInfo = adUnitInfo;
            this.tokenProvider = tokenProvider;
        }

        public AdUnitInfo getAdUnitInfo() {
            return adUnitInfo;
        }

        /**
         * Asks the token source on every call instead of caching the token.
         */
        public String getToken() {
            return tokenProvider.getBidderToken();
        }

        @Override
        public String toString() {
            return "Bidder{" +
                    "network=" + adUnitInfo.network +
                    '}';
        }
    }

    void notifyWinnerDisplayed();

    void addBid(Auction.AuctionContext request);

    void setResultListener(AuctionResultListener resultListener);

    void finish(boolean won, double price);

    String getAuctionId();

}
