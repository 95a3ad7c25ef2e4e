/*
 * Runs a bidding auction on the device across the bidders listed in an auction context, as one
 * BidAuction implementation. addBid must come first: it stores the context and builds an
 * InHouseBiddingAuction from each bidder source that has a token and a supported network.
 * setResultListener then starts the remote auction for the context's placement. It turns the
 * returned Bid list into AuctionBid entries, matching each bid back to its BidderInfo by network
 * and dividing its price by 100. finish passes the win flag and price back to the built auction.
 */
package com.melravo.sdk.mediation;

import android.text.TextUtils;

import com.melravo.sdk.bidding.auction.AuctionListener;
import com.melravo.sdk.bidding.auction.InHouseBiddingAuction;
import com.melravo.sdk.bidding.bidders.AdcolonyBidder;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.bidders.FacebookBidder;
import com.melravo.sdk.bidding.bidders.IronSourceBidder;
import com.melravo.sdk.bidding.bidders.UnityBidder;
import com.melravo.sdk.bidding.bidders.VungleBidder;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.bidding.gen.Bid;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.providers.ironsource.IronSourceHelper;
import com.melravo.sdk.providers.unity.UnityPlacementParser;

import java.util.ArrayList;
import java.util.List;

public class InHouseAuctionStrategy implements BidAuction {

    /**
     * Built by addBid; stays null when the context has no bidder sources, and both
     * setResultListener and finish read it.
     */
    private InHouseBiddingAuction auction;
    private Auction.AuctionContext auctionRequest;
    /**
     * Set only once createBidder returns a non-null bidder, so an auction built from sources that
     * all failed (empty token, unsupported network, constructor throw) still counts as having no
     * bidders.
     */
    private boolean hasBidders = false;

    /**
     * Intentionally empty: the in-house auction reports its outcome through finish.
     */
    @Override
    public void notifyWinnerDisplayed() {

    }

    @Override
    public String getAuctionId() {
        // A fixed identifier returned by every instance, not a per-auction id.
        return "IN_HOUSE";
    }

    @Override
    public void addBid(Auction.AuctionContext auctionRequest) {
        // Kept because setResultListener needs placementId, settings and the bidder list later on.
        this.auctionRequest = auctionRequest;
        List<BidderInfo> sources = auctionRequest.bidders;
        // A null or empty bidder list returns before any builder is made, which leaves auction
        // null so setResultListener reports and does nothing.
        if (sources == null || sources.isEmpty()) {
            return;
        }
        InHouseBiddingAuction.Builder builder = new InHouseBiddingAuction.Builder(auctionRequest.settings);
        // Each source is turned into a concrete bidder; a source that yields null is skipped
        // rather than failing the whole auction.
        for (BidderInfo source : auctionRequest.bidders) {
            AuctionBidder bidder = createBidder(source);
            if (bidder == null) {
                continue;
            }
            hasBidders = true;
            builder.addBidder(bidder);
        }

        auction = builder.build();
    }

    @Override
    public void setResultListener(final AuctionResultListener listener) {
        SdkLogger.logEntry();

        // Covers both the no-sources path, where auction is null, and a built auction whose
        // sources all failed; in either case the remote auction is not started.
        if (auction == null || !hasBidders) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                    "Couldn't start in-house auction. Data for supported bidders not found.");
            return;
        }

        auction.startRemoteAuction(auctionRequest.placementId, new AuctionListener() {

            @Override
            public void onAuctionCompleted(List<Bid> bids) {

                // An empty bid list still produces a result with no bids, so the listener hears
                // back.
                if (bids.size() == 0) {
                    SdkLogger.logWarning("Bid result list is empty");
                    AuctionResult result = new AuctionResult(auctionRequest.settings.getAdType(), new ArrayList<AuctionBid>(0));
                    listener.onResult(result);
                    return;
                }

                List<AuctionBid> results = new ArrayList<AuctionBid>();
                // Each bid is matched to the context's BidderInfo through its bidder name; one
                // unmatched bid stops the conversion before a result is built, while a bid with a
                // null price is only dropped.
                for (Bid b : bids) {
                    BidderInfo bidderInfo = findBidderInfo(b.getBidderName());
                    if (bidderInfo == null) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                                "null bidderInfo for: " + b.getBidderName() + " aborting auction result");
                        return;
                    }
                    Double price = b.getPrice();
                    if (price == null) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                                "null price for: " + b.getBidderName() + " skipping bid");
                        continue;
                    }
                    // Returned prices are divided by 100 before use: a bid price of 250 becomes
                    // 2.5 in the AuctionBid.
                    Double converted = price / 100;
                    results.add(new AuctionBid(bidderInfo, converted, b.getPayload()));
                }
                AuctionResult result = new AuctionResult(auctionRequest.settings.getAdType(), results);

                listener.onResult(result);
            }

            // Maps a BidderType name to the AdNetworkType used by the sources, then returns the
            // first BidderInfo whose ad unit is on that network, so if two sources share a network
            // the earlier one in the list is picked. Unknown names and networks with no source log
            // a failure and return null.
            private BidderInfo findBidderInfo(String bidderName) {

                AdNetworkType which = null;
                if (bidderName.equals(BidderType.ADCOLONY.name())) {
                    which = AdNetworkType.ADCOLONY;
                } else if (bidderName.equals(BidderType.FACEBOOK.name())) {
                    which = AdNetworkType.FAN;
                } else if (bidderName.equals(BidderType.IRONSOURCE.name())) {
                    which = AdNetworkType.IRONSOURCE;
                } else if (bidderName.equals(BidderType.VUNGLE.name())) {
                    which = AdNetworkType.VUNGLE;
                } else if (bidderName.equals(BidderType.UNITY.name())) {
                    which = AdNetworkType.UNITY;
                } else {
                    SdkLogger.fail("bidderName: " + bidderName + " unknown.");
                    return null;
                }

                for (BidderInfo info : auctionRequest.bidders) {
                    if (info.getAdUnitInfo().network == which) {
                        return info;
                    }
                }
                SdkLogger.fail("Could not find bidder info for: " + which);
                return null;
            }
        });
    }

    @Override
    public void finish(boolean won, double price) {
        // Relies on addBid having built the auction; the win flag and price are handed straight to
        // it.
        auction.notifyAuctionWinner(won, price);
    }

    /**
     * Builds the network-specific bidder for one source from its app id, unit id and bidder token.
     * Returns null when the token is empty, the network has no bidder here, or construction
     * throws, and addBid treats null as skip.
     */
    private AuctionBidder createBidder(BidderInfo bidderInfo) {

        AdUnitInfo adUnitInfo = bidderInfo.getAdUnitInfo();
        AuctionBidder bidder = null;
        try {
            String token = bidderInfo.getToken();
            if (TextUtils.isEmpty(token)) {
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                        "Couldn't obtain bidder token for: " + adUnitInfo);
                return null;
            }
            switch (adUnitInfo.network) {
                case ADCOLONY:
                    bidder = new AdcolonyBidder(adUnitInfo.appId, adUnitInfo.unitId, token);
                    break;
                case UNITY:
                    // For this network and the one two cases below, the unit id first goes through
                    // a helper that extracts the value the bidder needs, instead of being passed
                    // as is.
                    bidder = new UnityBidder(adUnitInfo.appId, UnityPlacementParser.extractPlacementId(adUnitInfo.unitId), token);
                    break;
                case FAN:
                    bidder = new FacebookBidder(adUnitInfo.appId, adUnitInfo.unitId, token);
                    break;
                case IRONSOURCE:
                    bidder = new IronSourceBidder(adUnitInfo.appId, IronSourceHelper.extractSegment(adUnitInfo.unitId), token);
                    break;
                case VUNGLE:
                    bidder = new VungleBidder(adUnitInfo.appId, adUnitInfo.unitId, token);
                    break;
                default:
                    SdkLogger.logError("Unknown bidder: " + adUnitInfo.network);
                    break;
            }
        } catch (Throwable e) {
            // Throwable is caught so that any failure, including errors raised while loading a
            // network's classes, drops only this bidder.
            SdkLogger.logError("Failed to construct bidding kit bidder!", e);
            return null;
        }

        return bidder;
    }
}
