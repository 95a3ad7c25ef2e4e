/*
 * Lets the session load, then changes consent and user id through the plugin and waits for a later
 * /mi request to carry both values. It also checks that marking the user under age turns on COPPA
 * in DeviceInfo.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.StandInBackend;
import testutil.MainLooper;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /** The next load after a consent or user change asks the server again, with the new values. */
    @Test
    public void consentAndUserIdResetTheInstructionsAndUnderAgeSetsCoppa() throws Exception {
        PamSession game = PamSession.start();
        assertTrue(MainLooper.runUntil(() -> PamUnityPlugin.isRewardedVideoReady("Level End"), 30000));
        List<String> requests = StandInBackend.received("/mi");
        // The most recent /mi request before any change.
        assertFalse(requests.get(requests.size() - 1).contains("pc=RESTRICTED"));

        // 0 maps to RESTRICTED, as the later request shows.
        PamUnityPlugin.setPrivacyConsent(0);
        PamUnityPlugin.setUserId("player-43");
        // The show spends the ad, so the next load asks for instructions again.
        PamUnityPlugin.showRewardedVideo("Level End");
        // Both values appear in one query, with pc before u.
        assertTrue(MainLooper.runUntil(() -> requests.get(requests.size() - 1).contains("pc=RESTRICTED&u=player-43"), 30000));

        assertFalse(DeviceInfo.getInstance(game.activity).isCoppaEnabled());
        PamUnityPlugin.setUserUnderAgeOfConsent(game.activity, true);
        // Takes effect at once, with no looper run in between.
        assertTrue(DeviceInfo.getInstance(game.activity).isCoppaEnabled());
    }
}
