/*
 * Checks that analytics events carry the custom values set through the Unity plugin. It also
 * checks that an error event raised while the backend is down waits in a "pe_" file in the app's
 * files directory until a later send succeeds.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.StandInBackend;
import testutil.MainLooper;
import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsCarryCustomValuesAndErrorsAndWaitOnDiskUntilTheServerTakesThem() throws Exception {
        PamSession game = PamSession.start();
        PamUnityPlugin.setCustomAnalyticsValues("campaign", "internal", "unit");
        // The first /events request shows that sending works before the backend is taken down.
        assertTrue(MainLooper.runUntil(() -> !StandInBackend.received("/events").isEmpty(), 20000));

        StandInBackend.down = true;
        ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "boom");
        File dir = game.activity.getFilesDir();
        assertTrue(MainLooper.runUntil(() -> dir.list((d, name) -> name.startsWith("pe_")).length > 0, 10000));
        // After nine more seconds with the backend still down, exactly one file remains, so failed
        // sends neither drop the event nor write it again.
        Thread.sleep(9000);
        assertEquals(1, dir.list((d, name) -> name.startsWith("pe_")).length);

        StandInBackend.down = false;
        assertTrue(MainLooper.runUntil(() -> dir.list((d, name) -> name.startsWith("pe_")).length == 0, 20000));
        // The delivered error event has the name "E", its message, and the third custom value
        // "unit".
        assertTrue(StandInBackend.received("/events").stream()
                .anyMatch(e -> e.contains("\"en\":\"E\"") && e.contains("\"exmsg\":\"boom\"") && e.contains("\"cv3\":\"unit\"")));
    }
}
