/*
 * Runs a bid auction through the BiddingKit SDK and turns its waterfall into the SDK's own
 * AuctionBid results. addBid must come first: it initialises BiddingKit once per process and
 * builds a BiddingKit auction from bidders that have a token and a supported network (FAN or
 * IronSource). setResultListener then starts the remote auction and, on completion, maps each
 * waterfall entry back to the matching BidderInfo, converting cents to currency units.
 * notifyWinnerDisplayed reports the first entry of that completed waterfall back to the SDK.
 */
package com.melravo.sdk.mediation;

import android.text.TextUtils;

import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.gen.IronSourceAdFormat;
import com.facebook.biddingkit.ironsource.IronSourceBidder;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.providers.ironsource.IronSourceHelper;

import java.util.ArrayList;
import java.util.List;

public class BiddingKitAuctionClient implements BidAuction {

    /**
     * Static, so it is shared by all instances. Only the first client's request supplies the
     * timeout passed to BiddingKit.init.
     */
    private static boolean initialized = false;
    private com.facebook.biddingkit.auction.Auction auction;
    private Auction.AuctionContext request;
    private boolean hasBidders = false;
    private WaterfallEntry winner;

    @Override
    public String getAuctionId() {
        // Fixed identifier, the same for every instance.
        return "FBK";
    }

    @Override
    public void addBid(Auction.AuctionContext request) {
        if (!initialized) {
            SdkLogger.logDebug("Initializing BiddingKit");
            // Set before init, so later addBid calls skip initialisation whatever happens inside
            // init.
            initialized = true;
            BiddingKit.setDebugBuild(SdkLogger.isDebugEnabled());
            // With a 3000 ms timeout this produces {"auction": {"timeout_ms": 3000}}.
            String json = "{\n" +
                    "  \"auction\": {\n" +
                    "    \"timeout_ms\": "+ request.settings.getTimeoutMs()+"\n" +
                    "  }\n" +
                    "}\n";
            BiddingKit.init(request.appContext, json);
        }

        // Kept for setResultListener, which needs the placement id, the settings and the bidder
        // list again.
        this.request = request;
        List<BidderInfo> bidders = request.bidders;

        // With no bidders, auction stays null and setResultListener takes its error branch.
        if (bidders != null && !bidders.isEmpty()) {
            com.facebook.biddingkit.auction.Auction.Builder auctionBuilder =
                    new com.facebook.biddingkit.auction.Auction.Builder();

            // Bidders for which createBidder returns null are skipped; hasBidders turns true as
            // soon as one bidder is added.
            for (BidderInfo bidderInfo : bidders) {
                Bidder bidder = createBidder(bidderInfo);
                if (bidder != null) {
                    hasBidders = true;
                    auctionBuilder.addBidder(bidder);
                }
            }

            this.auction = auctionBuilder.build();
        }
    }

    @Override
    public void setResultListener(final AuctionResultListener listener) {
        SdkLogger.logEntry();
        // Both checks are needed: auction is non-null even when every bidder was skipped.
        if (auction != null && hasBidders) {
            Waterfall mLocalWaterfall = new SortedWaterfall();
            // The listener is called from BiddingKit's completion callback, not before this method
            // returns.
            auction.startRemoteAuction(request.placementId, mLocalWaterfall, new AuctionListener() {
                @Override
                public void onAuctionCompleted(Waterfall waterfall) {
                    List<AuctionBid> bidderResults = new ArrayList<>();
                    if (waterfall.entries().iterator().hasNext()) {
                        // The winner is the first entry in the waterfall's iteration order; it
                        // stays null if the waterfall is empty.
                        winner = waterfall.entries().iterator().next();

                        for (WaterfallEntry entry : waterfall.entries()) {
                            BidAuction.BidderInfo bidderInfo = findBidder(entry.getEntryName());

                            // One entry that cannot be mapped abandons the whole result, and the
                            // listener is never called for this auction.
                            if (bidderInfo == null) {
                                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                                        "null bidder for: "+ entry.getEntryName() + " aborting auction result");

                                return;
                            }

                            // Entries without a bid are left out of the results but still count
                            // for the winner chosen above.
                            if (entry.getBid() != null) {
                                // CPM comes in cents, so 250 becomes a price of 2.5.
                                AuctionBid bidInfo = new AuctionBid(bidderInfo, entry.getCPMCents() / 100d,
                                        entry.getBid().getPayload());
                                bidderResults.add(bidInfo);
                            }
                        }
                    }

                    // An empty waterfall still produces a result, with an empty bid list.
                    AuctionResult result = new AuctionResult(request.settings.getAdType(), bidderResults);
                    listener.onResult(result);
                }

                // Maps BiddingKit's bidder name to a network type, then returns the first
                // configured bidder on that network. It returns null for an unknown name or when
                // no bidder has that network.
                private BidAuction.BidderInfo findBidder(String bidderName) {
                    final AdNetworkType adNetworkType;
                    if (bidderName.equals(IronSourceBidder.NAME)) {
                        adNetworkType = AdNetworkType.IRONSOURCE;
                    } else if (bidderName.equals(FacebookBidder.NAME)) {
                        adNetworkType = AdNetworkType.FAN;
                    } else {
                        SdkLogger.fail("bidderName: " + bidderName + " unknown.");
                        return null;
                    }

                    List<BidAuction.BidderInfo> bidderInfoList = request.bidders;
                    for (BidAuction.BidderInfo bidderInfo : bidderInfoList) {
                        AdUnitInfo adUnitInfo = bidderInfo.getAdUnitInfo();
                        if (adUnitInfo.network == adNetworkType) {
                            return bidderInfo;
                        }
                    }

                    SdkLogger.fail("Could not find bidder for: " + adNetworkType);
                    return null;
                }
            });
        } else {
            // Only reports the problem; the listener is not called in this case.
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                    "Couldn't start FB auction. Data for supported bidders not found.");
        }
    }

    @Override
    public void notifyWinnerDisplayed() {
        // winner is set only by a completed auction that had entries, so before that this does
        // nothing.
        if(winner != null)
            auction.notifyDisplayWinner(winner);
    }

    @Override
    public void finish(boolean won, double price) {
    }

    /**
     * Returns null when the token is empty or the network is neither FAN nor IRONSOURCE; addBid
     * then skips that bidder.
     */
    private Bidder createBidder(BidderInfo bidderInfo) {
        AdUnitInfo adUnitInfo = bidderInfo.getAdUnitInfo();
        String token = bidderInfo.getToken();

        if (TextUtils.isEmpty(token)) {
            String msg = "Couldn't obtain bidder token for: " + adUnitInfo;
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, msg);
            return null;
        }

        switch (adUnitInfo.network) {
            case FAN:
                // Any ad type other than INTERSTITIAL maps to the rewarded-video format. Limited
                // data use is enabled when consent is RESTRICTED.
                return new FacebookBidder.Builder(adUnitInfo.appId, adUnitInfo.unitId,
                        adUnitInfo.adType == AdType.INTERSTITIAL ?
                                FacebookAdBidFormat.INTERSTITIAL : FacebookAdBidFormat.REWARDED_VIDEO,
                        token)
                        .setTestMode(request.settings.isTestMode())
                        .setCoppa(DeviceInfo.getInstance(request.appContext).isCoppaEnabled())
                        .setLimitedDataUse(Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED)
                        .build();
            case IRONSOURCE:
                // The unit id passes through IronSourceHelper.extractSegment before it reaches the
                // bidder.
                return new IronSourceBidder.Builder(adUnitInfo.appId,
                        IronSourceHelper.extractSegment(adUnitInfo.unitId),
                        adUnitInfo.adType == AdType.INTERSTITIAL ?
                                IronSourceAdFormat.INTERSTITIAL : IronSourceAdFormat.REWARDED_VIDEO,
                        token)
                        .setTestMode(request.settings.isTestMode())
                        .build();
            default:
                SdkLogger.logError("Unknown bidder: " + adUnitInfo.network);
                return null;
        }
    }
}
