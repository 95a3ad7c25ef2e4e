/*
 * Starts a session with bidding on. It checks the auction request's shape, the win notice, the
 * shown Unity ad, and a new auction after the show.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertTrue;

import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.StandInBackend;
import testutil.MainLooper;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class InHouseBiddingTest {

    /** "_bidding == on" auctions Unity and IronSource over a 0.5 waterfall; each bids 3.0. */
    @Test
    public void theWinningBidIsLoadedReportedAndShown() throws Exception {
        PamUnityPlugin.setCustomProperty("bidding", "on");
        PamSession game = PamSession.start();
        assertTrue(game.await("onStatusChange REWARDED_VIDEO LOADED un:rewardedVideo"));

        List<String> requests = StandInBackend.received("/auction");
        // Unity comes first, with appId game-1 and a non-empty token. The unit loaded as
        // un:rewardedVideo is sent as placementId rewardedVideo, while the request's own
        // placementId is "Default Rewarded".
        assertTrue(requests.get(0).matches(".*\"placementId\":\"Default Rewarded\".*\"bidders\":\\[\\{\"type\":\"UNITY\","
                + "\"appId\":\"game-1\",\"placementId\":\"rewardedVideo\",\"token\":\"[^\"]+\"},\\{\"type\":\"IRONSOURCE\".*"));
        // The win notice is for a price of 3.0.
        assertTrue(StandInBackend.received("/auction/notify").get(0).matches(".*\"won\":true,\"price\":3\\.0.*"));

        PamUnityPlugin.showRewardedVideo("Level End");
        assertTrue(game.await("onClosed Level End REWARDED_VIDEO UNITY true"));
        // A second auction request after the ad closes shows that the placement is refilled
        // through bidding.
        assertTrue(MainLooper.runUntil(() -> requests.size() >= 2, 10000));
    }
}
