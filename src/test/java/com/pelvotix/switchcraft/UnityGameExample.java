package com.pelvotix.switchcraft;

import android.app.Activity;

import com.melravo.sdk.unity.PamUnityPlugin;
import com.melravo.sdk.unity.PamUnityPluginClientLogger;
import com.melravo.sdk.unity.PamUnityPluginListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.StandInBackend;
import testutil.MainLooper;

/**
 * Does the Unity engine's part: starts the game's activity and calls PamUnityPlugin as the game's
 * scripts do, against the stand-in back end, and prints what comes back.
 * Run with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Test
    public void playTheGame() throws Exception {
        StandInBackend.start();
        Activity activity = Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup().get();

        PamUnityPlugin.registerClientLogger(new PamUnityPluginClientLogger() {
            @Override
            public void log(int logLevel, String tag, String message, String error) {
                if (logLevel >= 2) {
                    System.out.println("log " + logLevel + " " + message + " " + error.split("\n")[0]);
                }
            }
        });
        PamUnityPlugin.setServerCallbackData("player-42");
        PamUnityPlugin.init(activity, "switchcraft-app", "player-42", 1, new Listener());

        print("rewarded ready", MainLooper.runUntil(() -> PamUnityPlugin.isRewardedVideoReady("Default Rewarded"), 30000));
        PamUnityPlugin.showRewardedVideo("Level End");
        MainLooper.runUntil(() -> calls.stream().anyMatch(c -> c.startsWith("onClosed Level End")), 10000);

        print("interstitial ready", MainLooper.runUntil(() -> PamUnityPlugin.isInterstitialReady("Default Interstitial"), 30000));
        PamUnityPlugin.showInterstitial("Menu");
        MainLooper.runUntil(() -> calls.stream().anyMatch(c -> c.startsWith("onClosed Menu")), 10000);

        MainLooper.runUntil(() -> !StandInBackend.received("/events").isEmpty()
                && !StandInBackend.received("/reward").isEmpty(), 20000);
        calls.forEach(c -> print("listener", c));
        print("rewards posted", StandInBackend.received("/reward"));
        StandInBackend.received("/events").forEach(e -> print("events uploaded", e));
        print("unity messages", UnityPlayer.getSentMessages());
    }

    private static void print(String what, Object value) {
        System.out.println("== " + what + ": " + value);
    }

    private class Listener implements PamUnityPluginListener {
        @Override
        public void onClosed(String slotId, String adType, String adProvider, String appName, boolean isReward) {
            calls.add("onClosed " + slotId + " " + adType + " " + adProvider + " reward=" + isReward);
        }

        @Override
        public void onOpened(String slotId, String adType, String adProvider, String appName) {
            calls.add("onOpened " + slotId + " " + adType + " " + adProvider);
        }

        @Override
        public void onStatusChange(String slotId, String adType, String adState, String adProvider) {
            calls.add("onStatusChange " + slotId + " " + adType + " " + adState + " " + adProvider);
        }

        @Override
        public void onImpression(String slotId, String adType, String adProvider, String appName) {
            calls.add("onImpression " + slotId + " " + adType + " " + adProvider);
        }

        @Override
        public void onFailedToShow(String slotId, String adType, String adProvider, String appName, String adError) {
            calls.add("onFailedToShow " + slotId + " " + adType + " " + adError);
        }

        @Override
        public void onClicked(String slotId, String adType, String adProvider, String appName) {
            calls.add("onClicked " + slotId + " " + adType);
        }

        @Override
        public void onRewardedVideoCompleted(String slotId, String adProvider, String appName) {
            calls.add("onRewardedVideoCompleted " + slotId + " " + adProvider);
        }
    }
}
