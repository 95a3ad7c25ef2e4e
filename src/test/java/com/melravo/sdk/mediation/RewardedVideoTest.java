/*
 * Drives a rewarded video through PamUnityPlugin. Server callback data is set before the session
 * starts, then the test waits for a ready ad, calls init a second time and shows the ad. It then
 * checks the ordered listener calls, the reward post to the back end, and that another ad becomes
 * ready.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

import backend.StandInBackend;
import testutil.MainLooper;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Test
    public void showGivesTheCallbacksPostsTheRewardAndLoadsTheNextAd() throws Exception {
        // Set before start, so the reward post carries it as d=cb-7.
        PamUnityPlugin.setServerCallbackData("cb-7");
        PamSession game = PamSession.start();
        assertTrue(MainLooper.runUntil(() -> PamUnityPlugin.isRewardedVideoReady("Level End"), 30000));
        // A game that calls init again still hears each callback once.
        PamUnityPlugin.init(game.activity, "switchcraft-app", "player-42", 1, game);

        PamUnityPlugin.showRewardedVideo("Level End");
        assertTrue(game.await("onClosed Level End"));

        // Keeping only Level End calls that are not status changes leaves the show callbacks;
        // exactly these four, in this order, means the second init added no duplicate listener
        // calls.
        assertEquals(Arrays.asList("onOpened Level End REWARDED_VIDEO TEST", "onImpression Level End REWARDED_VIDEO TEST",
                        "onRewardedVideoCompleted Level End TEST", "onClosed Level End REWARDED_VIDEO TEST true"),
                game.calls.stream().filter(c -> c.contains("Level End") && !c.startsWith("onStatus")).collect(Collectors.toList()));
        // The reward is posted asynchronously, so the test waits for it before reading the body.
        assertTrue(MainLooper.runUntil(() -> !StandInBackend.received("/reward").isEmpty(), 10000));
        assertTrue(StandInBackend.received("/reward").get(0).contains("pn=Level+End&a="));
        assertTrue(StandInBackend.received("/reward").get(0).contains("d=cb-7"));
        // After the show, the same placement must become ready again with a newly loaded ad.
        assertTrue(MainLooper.runUntil(() -> PamUnityPlugin.isRewardedVideoReady("Level End"), 30000));
    }
}
