/*
 * Starts a full session with a state debugger attached and checks the start-up from end to end.
 * That covers the instructions request, the stored country and region, both ad types loaded, the
 * state reports and the AI event.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.StandInBackend;
import testutil.MainLooper;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initFetchesInstructionsStoresHeadersSendsAiAndLoadsAds() throws Exception {
        // A list that can grow while the assertions stream over it.
        List<String> states = new CopyOnWriteArrayList<>();
        // Installed before start, so states reported during init are caught.
        Pam.setAdStateDebugger(new AdsStateDebugger() {
            @Override
            public void reportState(String stateName, String details) {
                states.add(stateName + " " + details);
            }
        });
        PamSession game = PamSession.start();

        assertTrue(game.await("onStatusChange REWARDED_VIDEO LOADED rv-fill"));
        assertTrue(game.await("onStatusChange INTERSTITIAL LOADED is-fill"));
        // The /mi request carries the app id given at start.
        assertTrue(StandInBackend.received("/mi").get(0).contains("appId=switchcraft-app"));
        // Nothing in this test sets the country or region, so both come from the session's
        // start-up.
        assertEquals("US", DeviceInfo.getInstance(game.activity).getCountryCode());
        assertEquals("ca", DeviceInfo.getInstance(game.activity).getRegion());
        assertTrue(states.stream().anyMatch(s -> s.startsWith("LOADED REWARDED_VIDEO")));
        // Polled because the AI event, which also carries consent NON_RESTRICTED, may reach
        // /events after the ads have loaded.
        assertTrue(MainLooper.runUntil(() -> StandInBackend.received("/events").stream()
                .anyMatch(e -> e.contains("\"en\":\"AI\"") && e.contains("\"pc\":\"NON_RESTRICTED\"")), 20000));
    }
}
