/*
 * Runs one in-house auction directly against the backend, with two interstitial bidders, a no-op
 * event sender and a listener that collects results. It then polls the main looper until a result
 * arrives. One test reads the request and the winning bid. The other takes the backend down and
 * expects a result with no bids.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StandInBackend;
import testutil.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class InHouseAuctionStrategyTest {

    /**
     * Filled by the strategy's result listener; runAuction returns only once the list holds a
     * result.
     */
    private final List<BidAuction.AuctionResult> results = new ArrayList<>();

    private void runAuction() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Replaces the global sender with one that drops every event.
        EventsSenderHolder.setSender(new EventsSender() {
            public void sendEvent(Event event) { }
            public void sendEventIds(String advertisingName, String internalName, String adUnitName) { }
        });
        // Unity's token supplier returns "tok-u" and IronSource's returns the empty string, which
        // the first test expects to keep IronSource out of the request.
        List<BidAuction.BidderInfo> bidders = Arrays.asList(
                new BidAuction.BidderInfo(new AdUnitInfo(AdNetworkType.UNITY, "game-1", "un:video", AdType.INTERSTITIAL), () -> "tok-u"),
                new BidAuction.BidderInfo(new AdUnitInfo(AdNetworkType.IRONSOURCE, "is-app", "is:is:1", AdType.INTERSTITIAL), () -> ""));
        InHouseAuctionStrategy strategy = new InHouseAuctionStrategy();
        strategy.addBid(new Auction.AuctionContext(context, "Menu", AuctionClientType.IN_HOUSE, bidders,
                AuctionSettings.create(context, 100, "https://mediation.example/auction", AdType.INTERSTITIAL).build()));
        // The listener is set after addBid, and the result still reaches it once the main looper
        // runs, within 15 s.
        strategy.setResultListener(results::add);
        assertTrue(MainLooper.runUntil(() -> !results.isEmpty(), 15000));
    }

    @Test
    public void aBidderWithoutTokenIsLeftOutAndBidsAreInHundredths() throws Exception {
        StandInBackend.start();
        StandInBackend.down = false;
        runAuction();

        // The first request recorded at /auction.
        String request = StandInBackend.received("/auction").get(0);
        assertTrue(request.contains("\"type\":\"UNITY\""));
        assertFalse(request.contains("IRONSOURCE"));
        BidAuction.AuctionBid winner = results.get(0).getWinningBid();
        assertEquals(AdNetworkType.UNITY, winner.getBidder().getAdUnitInfo().network);
        // Unity is the only bidder sent, so its bid of 3.0 wins.
        assertEquals(3.0, winner.getBid(), 0);
        assertTrue(winner.getPayload().startsWith("adm-UNITY-"));
    }

    @Test
    public void aFailedAuctionGivesNoBids() throws Exception {
        StandInBackend.start();
        // The auction request fails, yet runAuction still gets a result, so a failed auction is
        // delivered as an empty bid list rather than as no callback.
        StandInBackend.down = true;
        runAuction();

        assertTrue(results.get(0).getBids().isEmpty());
    }
}
