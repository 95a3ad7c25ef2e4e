/*
 * Checks three PamUnityPlugin behaviours. The client logger receives the level as an int, the log
 * tag, and error stack traces flattened into one string. Provider test devices are stored per
 * network name. Readiness queries made before init report false.
 */
package com.melravo.sdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.Pam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PamUnityPluginTest {

    @Test
    public void clientLoggerGetsLevelIntsAndFlattenedStackTraces() {
        List<String> lines = new ArrayList<>();
        // Each line joins level, tag, message and error text; the error text is empty when no
        // exception was logged.
        PamUnityPlugin.registerClientLogger((level, tag, message, error) -> lines.add(level + " " + tag + " " + message + " | " + error));
        PamUnityPlugin.setDebugLogEnabled(false);
        Pam.setLogTag("Game");

        SdkLogger.logInfo("hello");
        SdkLogger.logError("failed", new IllegalStateException("bad state"));

        // Info arrives as level 1, with nothing after the bar.
        assertTrue(lines.get(lines.size() - 2).matches("1 Game .*hello \\| "));
        // Error arrives as level 3; its text is the exception message, then a \n\r separator, then
        // frames that include this test class, with later lines indented by \n\t\t.
        assertTrue(lines.get(lines.size() - 1).matches("(?s)3 Game .*failed \\| bad state\n\r.*PamUnityPluginTest.*\n\t\t.*"));
        // Even with debug logging off, the error still reaches Android's Log under the tag Game.
        assertTrue(ShadowLog.getLogsForTag("Game").stream().anyMatch(l -> l.type == Log.ERROR));
    }

    @Test
    public void providerTestDevicesAreKeptByNetwork() {
        PamUnityPlugin.setProviderTestDevice("ADMOB", "device-1");
        Pam.setProviderTestDevices("FAN", new String[]{"a", "b"});

        // A single device set through the plugin is returned as a one-element array; a network
        // with no devices set gives null.
        assertArrayEquals(new String[]{"device-1"}, Pam.getProviderTestDevices("ADMOB"));
        assertArrayEquals(new String[]{"a", "b"}, Pam.getProviderTestDevices("FAN"));
        assertEquals(null, Pam.getProviderTestDevices("VUNGLE"));
    }

    @Test
    public void adCallsBeforeInitReportNothingLoaded() {
        assertFalse(PamUnityPlugin.isRewardedVideoReady("Level End"));
        assertFalse(PamUnityPlugin.isInterstitialReady("Menu"));
    }
}
