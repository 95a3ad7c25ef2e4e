/*
 * Turns bidding on with a bid of 10 cents, below the waterfall price. It checks that the waterfall
 * unit rv-low loads and that the auction is told the bid lost.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertTrue;

import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;
import testutil.MainLooper;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class BidBelowWaterfallTest {

    @Test
    public void aWinnerBelowTheWaterfallPriceLosesAndTheWaterfallLoads() throws Exception {
        StandInBackend.bidPriceCents = 10;
        PamUnityPlugin.setCustomProperty("bidding", "on");
        PamSession game = PamSession.start();

        assertTrue(game.await("onStatusChange REWARDED_VIDEO LOADED rv-low"));
        assertTrue(MainLooper.runUntil(() -> !StandInBackend.received("/auction/notify").isEmpty(), 5000));
        // The loss notice carries won false and price 0.5, the waterfall price that beat the 0.10
        // bid.
        assertTrue(StandInBackend.received("/auction/notify").get(0).matches(".*\"won\":false,\"price\":0\\.5.*"));
    }
}
