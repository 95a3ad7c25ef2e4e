/*
 * Runs the bidding session with the auction client switched from IN_HOUSE to BIDDING_KIT. It does
 * this by writing a copy of the backend's instructions file and pointing the backend at the copy
 * before start.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertTrue;

import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.StandInBackend;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class BiddingKitTest {

    /** BiddingKit takes the IronSource bidder of the auction section; its bid of 1.0 beats 0.5. */
    @Test
    public void aBiddingKitWinnerIsLoadedAndShown() throws Exception {
        File instructions = File.createTempFile("instructions", ".json");
        // Every "IN_HOUSE" in the file is replaced, so all auction sections use BIDDING_KIT.
        Files.write(instructions.toPath(), new String(Files.readAllBytes(Paths.get(StandInBackend.instructionsFile)))
                .replace("\"IN_HOUSE\"", "\"BIDDING_KIT\"").getBytes());
        StandInBackend.instructionsFile = instructions.getPath();
        PamUnityPlugin.setCustomProperty("bidding", "on");
        PamSession game = PamSession.start();

        assertTrue(game.await("onStatusChange REWARDED_VIDEO LOADED is:rv:1001"));
        // No /auction request reached the backend, so the winning bid did not come through the
        // in-house auction.
        assertTrue(StandInBackend.received("/auction").isEmpty());
        PamUnityPlugin.showRewardedVideo("Level End");
        // The IronSource winner is shown through to its close, with the reward flag true.
        assertTrue(game.await("onClosed Level End REWARDED_VIDEO IRONSOURCE true"));
    }
}
