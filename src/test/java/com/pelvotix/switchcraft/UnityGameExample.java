/*
 * Plays one rewarded video and one interstitial through the plugin and waits for the event upload
 * and the reward post. It then prints the listener calls, the posted bodies and the Unity
 * messages. It asserts nothing, so a wait that times out only shows up as false in the output.
 */
package com.pelvotix.switchcraft;

import com.melravo.sdk.unity.PamUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;
import testutil.MainLooper;
import testutil.PamSession;

/**
 * Does the Unity engine's part: starts the game's activity and calls PamUnityPlugin as the game's
 * scripts do, against the stand-in back end, and prints what comes back.
 * Run with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void playTheGame() throws Exception {
        PamUnityPlugin.registerClientLogger((logLevel, tag, message, error) -> {
            // Only levels 2 and up are printed, and only the first line of the error text, which
            // drops the flattened stack trace.
            if (logLevel >= 2) {
                System.out.println("log " + logLevel + " " + message + " " + error.split("\n")[0]);
            }
        });
        // Set before start, as in RewardedVideoTest, so the reward post carries this data.
        PamUnityPlugin.setServerCallbackData("player-42");
        PamSession game = PamSession.start();

        // Readiness is checked for the Default Rewarded placement, while the show uses Level End.
        print("rewarded ready", MainLooper.runUntil(() -> PamUnityPlugin.isRewardedVideoReady("Default Rewarded"), 30000));
        PamUnityPlugin.showRewardedVideo("Level End");
        game.await("onClosed Level End");

        print("interstitial ready", MainLooper.runUntil(() -> PamUnityPlugin.isInterstitialReady("Default Interstitial"), 30000));
        PamUnityPlugin.showInterstitial("Menu");
        game.await("onClosed Menu");

        // The result is ignored; after at most 20 s, whatever the lists hold is printed.
        MainLooper.runUntil(() -> !StandInBackend.received("/events").isEmpty()
                && !StandInBackend.received("/reward").isEmpty(), 20000);
        game.calls.forEach(c -> print("listener", c));
        print("rewards posted", StandInBackend.received("/reward"));
        StandInBackend.received("/events").forEach(e -> print("events uploaded", e));
        print("unity messages", UnityPlayer.getSentMessages());
    }

    private static void print(String what, Object value) {
        System.out.println("== " + what + ": " + value);
    }
}
