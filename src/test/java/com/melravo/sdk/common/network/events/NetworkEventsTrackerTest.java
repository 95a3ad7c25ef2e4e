/*
 * Drives NetworkEventsTracker under Robolectric by faking the active network and sending the
 * tracker's broadcasts. After each step it checks how many events reached the stub publisher and
 * what ConnectivityState.currentStatus holds. The first test shows that a repeated state is not
 * posted again and that nothing changes after stop. The second shows that Wi-Fi goes through an
 * asynchronous internet check, and that a check result arriving once Wi-Fi is no longer active is
 * ignored.
 */
package com.melravo.sdk.common.network.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melravo.sdk.common.eventbus.EventBusPublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import testutil.MainLooper;

/** The receivers NetworkEventsTracker registers: what they post for each broadcast. */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventsTrackerTest {

    /**
     * Marks having no active network. setActiveNetwork turns it into null network info.
     */
    private static final int OFFLINE = -1;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> posted = new ArrayList<>();
    /**
     * The stub records every posted event and ignores registration, so posted holds exactly what
     * the tracker sends.
     */
    private final NetworkEventsTracker tracker = new NetworkEventsTracker(context, new EventBusPublisher() {
        public void post(Object event) {
            posted.add(event);
        }

        public void register(Object o) {
        }
    });

    @Test
    public void eachConnectivityChangeIsPostedOnceUntilStopped() {
        tracker.start();
        connectivityChanged(ConnectivityManager.TYPE_MOBILE);
        // The second identical broadcast must not add an event, because the status did not change.
        connectivityChanged(ConnectivityManager.TYPE_MOBILE);
        assertPosted(1, ConnectivityStatus.MOBILE_CONNECTED);

        connectivityChanged(OFFLINE);
        assertPosted(2, ConnectivityStatus.OFFLINE);

        tracker.stop();
        connectivityChanged(ConnectivityManager.TYPE_MOBILE);
        // After stop the receivers are gone, so neither the count nor the status moves.
        assertPosted(2, ConnectivityStatus.OFFLINE);
    }

    @Test
    public void wifiCheckResultIsPostedOnceAndDroppedAfterLeavingWifi() throws Exception {
        tracker.start();
        // Wi-Fi asks the checker, which finds no internet: its host does not resolve here.
        connectivityChanged(ConnectivityManager.TYPE_WIFI);
        // The check completes asynchronously, so the test polls for up to 10 s for the first event
        // instead of idling the looper once.
        assertTrue(MainLooper.runUntil(() -> !posted.isEmpty(), 10000));
        assertPosted(1, ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET);

        internetChecked(true);
        // A repeated true result is not a change and is not counted.
        internetChecked(true);
        assertPosted(2, ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET);

        // With mobile now active, a check result is dropped, so the status stays
        // WIFI_CONNECTED_HAS_INTERNET and no third event appears.
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
        internetChecked(false);
        assertPosted(2, ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET);
    }

    private void assertPosted(int events, ConnectivityStatus status) {
        assertEquals(events, posted.size());
        // The status is read from the static ConnectivityState, so it carries over from one
        // broadcast to the next within a test.
        assertEquals(status, ConnectivityState.currentStatus);
    }

    private void setActiveNetwork(int type) {
        // Builds connected network info of the given type, or null to model being offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type == OFFLINE ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private void connectivityChanged(int type) {
        setActiveNetwork(type);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void internetChecked(boolean connected) {
        broadcast(new Intent("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED")
                .putExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", connected));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the receivers before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
