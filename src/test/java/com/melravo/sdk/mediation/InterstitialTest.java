/*
 * Shows the Menu interstitial before anything has loaded, waits for it to become ready, then shows
 * it again. It checks the exact callback sequence, that no reward is reported, and that the
 * interstitial reloads.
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
public class InterstitialTest {

    @Test
    public void showBeforeLoadFailsThenShowGivesTheCallbacksWithoutReward() throws Exception {
        PamSession game = PamSession.start();
        // Called right after start, before any load, so it fails with NO_FILL.
        PamUnityPlugin.showInterstitial("Menu");
        assertTrue(game.await("onFailedToShow Menu INTERSTITIAL NO_FILL"));
        assertTrue(MainLooper.runUntil(() -> PamUnityPlugin.isInterstitialReady("Menu"), 30000));

        PamUnityPlugin.showInterstitial("Menu");
        assertTrue(game.await("onClosed Menu"));

        // Only calls naming Menu are compared; the final false is the reward flag.
        assertEquals(Arrays.asList("onFailedToShow Menu INTERSTITIAL NO_FILL", "onOpened Menu INTERSTITIAL TEST",
                        "onImpression Menu INTERSTITIAL TEST", "onClosed Menu INTERSTITIAL TEST false"),
                game.calls.stream().filter(c -> c.contains("Menu")).collect(Collectors.toList()));
        // No request went to /reward for an interstitial.
        assertTrue(StandInBackend.received("/reward").isEmpty());
        // After the close, the placement loads again.
        assertTrue(MainLooper.runUntil(() -> PamUnityPlugin.isInterstitialReady("Menu"), 30000));
    }
}
