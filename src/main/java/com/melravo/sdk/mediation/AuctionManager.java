/*
 * Holds at most one Auction per ad type, built in the full constructor for interstitial and
 * rewarded video, and forwards each public call to the auction stored for the given type. A type
 * with no auction makes lookups return null and commands do nothing. The no-argument constructor
 * leaves the map empty, so every call on such a manager is a no-op or returns null.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.SdkLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuctionManager {

    /**
     * Keyed by ad type, filled once in the constructor and only read afterwards.
     */
    private final Map<AdType, Auction> auctions = new HashMap<>(2);

    public AuctionManager() {
    }

    public String getAuctionToken(AdType adType) {
        Auction adAuction = auctions.get(adType);
        // Null both when no auction exists for the type and when the auction itself reports no
        // winner id.
        return adAuction != null ? adAuction.getWinnerId() : null;
    }

    public Auction.State getAuctionState(AdType adType) {
        Auction adAuction = auctions.get(adType);
        return adAuction != null ? adAuction.getState() : null;
    }

    /**
     * finishAuction, discardAuction and notifyWinnerDisplayed each forward to the existing auction
     * only.
     */
    public void finishAuction(AdType adType) {
        Auction adAuction = auctions.get(adType);

        if (adAuction != null) {
            adAuction.finishAuction();
        }
    }

    public void discardAuction(AdType adType) {
        Auction adAuction = auctions.get(adType);
        if (adAuction != null) {
            adAuction.discardAuction();
        }
    }

    public void notifyWinnerDisplayed(AdType adType) {
        Auction adAuction = auctions.get(adType);
        if (adAuction != null) {
            adAuction.notifyWinnerDisplayed();
        }
    }

    public AuctionManager(Context appContext, Map<AdType, List<BidAuction.BidderInfo>> biddersMap,
                               String placementId, AuctionClientType clientType, String auctionConfig,
                               long auctionTimeoutMs, boolean isTestMode) {
        // Only these two types are considered; any other key in biddersMap is ignored.
        AdType[] adTypes = {AdType.INTERSTITIAL, AdType.REWARDED_VIDEO};
        for (AdType adType : adTypes) {
            List<BidAuction.BidderInfo> bidders = biddersMap.get(adType);

            // A type whose bidder list is null or empty gets no auction, so later calls for it
            // fall into the null branches.
            if (bidders != null && !bidders.isEmpty()) {
                SdkLogger.logDebug("Creating auction for: " + adType);

                // AuctionSettings.create throws IllegalArgumentException when the context, Pam SDK
                // version or auctionConfig is missing, and that exception escapes this
                // constructor. The passed timeout replaces the builder's default, and ccpa and
                // gdpr are both true exactly when consent is RESTRICTED.
                Auction.AuctionContext request = new Auction.AuctionContext(appContext,
                        placementId, clientType, bidders,
                        AuctionSettings.create(
                                appContext,
                                Pam.getPamSdkVersion(),
                                auctionConfig,
                                adType)
                                .setTimeoutMs(auctionTimeoutMs)
                                .setTestMode(isTestMode)
                                .setCoppa(DeviceInfo.getInstance(appContext).isCoppaEnabled())
                                .setCcpa(Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED)
                                .setGdpr(Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED)
                                .build());
                Auction adAuction = new Auction(request);
                auctions.put(adType, adAuction);
            }
        }
    }

    public void update(AdType adType, boolean won, double price) {
        Auction adAuction = auctions.get(adType);
        if (adAuction != null) {
            adAuction.reportWinLose(won, price);
        }
    }

    public void addListener(final AdType adType, final BidAuction.AuctionResultListener listener) {
        Auction adAuction = auctions.get(adType);
        if (adAuction != null) {
            // Each addListener call forwards to startAuction, so calling it twice for one type
            // calls startAuction twice.
            adAuction.startAuction(listener);
        }
    }

    public void addListener(final BidAuction.AuctionResultListener listener) {
        // Starts every created auction with the same listener, in HashMap iteration order, which
        // is not defined.
        for (Auction auction : auctions.values()) {
            auction.startAuction(listener);
        }
    }
}
