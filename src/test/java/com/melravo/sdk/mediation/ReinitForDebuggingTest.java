/*
 * Checks that Pam.reset stops ad calls and that Pam.reinitForDebugging, with DebugConfig.debug
 * switched on, starts the SDK again with a new app id, user id, privacy consent and events sender.
 * A rewarded video must load before the reset, so the test can see isLoaded turn false afterwards.
 * After the reinit, a fresh ad has to load and show, and its callbacks reach the listener of the
 * original PamSession.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.common.DebugConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.MainLooper;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class ReinitForDebuggingTest {

    @Test
    public void resetStopsAdCallsAndReinitRunsAgainWithTheNewAppUserConsentAndSender() throws Exception {
        PamSession game = PamSession.start();
        assertTrue(MainLooper.runUntil(() -> Pam.isLoaded(AdType.REWARDED_VIDEO), 30000));
        DebugConfig.debug = true;

        Pam.reset();
        // The placement overload must also report false, even though an ad had loaded before the
        // reset.
        assertFalse(Pam.isLoaded(AdType.REWARDED_VIDEO, "Level End"));

        // Copy-on-write, so the sender can append events while the assertion below streams the
        // list.
        List<String> events = new CopyOnWriteArrayList<>();
        Pam.reinitForDebugging(game.activity, "app-2", "user-2", Pam.PrivacyConsent.RESTRICTED, new EventsSender() {
            @Override
            public void sendEvent(Event event) {
                // Only the text of the params map is kept, so the assertion can search it for
                // en=AI and pc=RESTRICTED.
                events.add(event.params.toString());
            }

            @Override
            public void sendEventIds(String advertisingName, String internalName, String adUnitName) {
            }
        });
        assertEquals("app-2", Pam.getAppId());
        assertEquals("user-2", Pam.getExternalUserId());
        // An event named AI carrying the new consent shows that the reinit reported itself through
        // the new sender.
        assertTrue(events.stream().anyMatch(e -> e.contains("en=AI") && e.contains("pc=RESTRICTED")));

        // The close callback still arrives at the first session's listener, with provider TEST and
        // reward true.
        assertTrue(MainLooper.runUntil(() -> Pam.isLoaded(AdType.REWARDED_VIDEO), 30000));
        Pam.showRewardedVideo("Level End");
        assertTrue(game.await("onClosed Level End REWARDED_VIDEO TEST true"));
    }
}
