/*
 * Starts the plugin against instructions with one source per network and a listener that ignores
 * every callback. It checks that the integration check passed during init. It then runs the
 * plugin's integration test and reads the verdict from the "PAM-TEST" log.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.unity.PamUnityPlugin;
import com.melravo.sdk.unity.PamUnityPluginListener;
import com.pelvotix.switchcraft.SwitchcraftPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.EnumSet;
import java.util.stream.Collectors;

import backend.StandInBackend;
import testutil.MainLooper;

/** The integration check at init and the game's integration test, with one source per network. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationCheckerTest {

    /**
     * Joins every message logged under the tag with newlines, so a test can search them as one
     * string.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void checksAtInitThenLoadsAndShowsEveryRewardedNetwork() throws Exception {
        // Set before start, so the backend serves this file from the first request.
        StandInBackend.instructionsFile = "stubs/mediation-instructions-networks.json";
        StandInBackend.start();
        Activity activity = Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup().get();
        // The listener proxy answers every call with null.
        PamUnityPlugin.init(activity, "switchcraft-app", "player-42", 1, (PamUnityPluginListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{PamUnityPluginListener.class}, (proxy, method, args) -> null));
        // Checked right after init without running the looper, so the check writes its log line
        // during init.
        assertTrue(log(SdkLogger.tag).contains("All good."));

        PamUnityPlugin.testIntegration(activity);
        // Allows up to 60 s for the integration test to log END.
        assertTrue(MainLooper.runUntil(() -> log("PAM-TEST").contains("END"), 60000));
        String test = log("PAM-TEST");
        // EnumSet.range takes every constant declared from ADCOLONY to VUNGLE in order, so any
        // network declared between them must also load.
        for (AdNetworkType network : EnumSet.range(AdNetworkType.ADCOLONY, AdNetworkType.VUNGLE)) {
            assertTrue(network.name(), test.contains("* " + network + " Loaded, calling show()"));
        }
        // The whole log is the failure message.
        assertFalse(test, test.contains("ERROR"));
        // Because of the trailing newline, "* Finished." must be followed by another logged line.
        assertTrue(test.contains("* Finished.\n"));
    }
}
