/*
 * Starts a session whose instructions pick a FAN bid, then shows the rewarded video. It checks
 * that the next auction round runs while the FAN ad is still on screen, and that the ad still
 * finishes with its reward.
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
public class AuctionRoundAtDisplayTest {

    /**
     * "_bidding == fan": the FAN bid of 3.0 beats the 2.0 waterfall, and a TEST source that is no
     * bidder is left out. The FAN video plays on for 1.2 s while the round started at its display
     * answers.
     */
    @Test
    public void theRoundStartedAtTheWinnersDisplayLeavesTheShowingAdToFinish() throws Exception {
        // Set before start, so the instructions' "_bidding" condition sees it on the first load.
        PamUnityPlugin.setCustomProperty("bidding", "fan");
        PamSession game = PamSession.start();
        assertTrue(game.await("onStatusChange REWARDED_VIDEO LOADED fb_rv"));

        PamUnityPlugin.showRewardedVideo("Level End");
        assertTrue(game.await("onImpression Level End REWARDED_VIDEO FAN"));
        // A second /auction request within a second of the impression means a round was started at
        // display, before the ad closed.
        assertTrue(MainLooper.runUntil(() -> StandInBackend.received("/auction").size() >= 2, 1000));
        // The FAN ad still closes normally, with its reward flag true.
        assertTrue(game.await("onClosed Level End REWARDED_VIDEO FAN true"));
        assertTrue(MainLooper.runUntil(() -> !StandInBackend.received("/reward").isEmpty(), 10000));
        // The new round's outcome leaves the placement ready again.
        assertTrue(MainLooper.runUntil(() -> PamUnityPlugin.isRewardedVideoReady("Level End"), 30000));
    }
}
