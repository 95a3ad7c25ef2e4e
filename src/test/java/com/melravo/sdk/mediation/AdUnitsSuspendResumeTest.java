/*
 * Runs the whole SDK against StandInBackend in a Robolectric activity. It checks that reloading an
 * ad after it is shown waits while the device is offline or the app is in the background, and
 * restarts once both clear. showReloads shows the rewarded placement and waits for it to report
 * IDLE. It then watches for 1.5 s for the default rewarded slot to report LOADING. The test ends
 * by waiting for three named events to reach the backend's events endpoint.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melravo.sdk.common.network.events.ConnectivityStatus;
import com.melravo.sdk.common.network.events.changed.ConnectivityChanged;
import com.melravo.sdk.unity.PamUnityPlugin;
import com.melravo.sdk.unity.PamUnityPluginListener;
import com.pelvotix.switchcraft.SwitchcraftPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.StandInBackend;
import testutil.MainLooper;

/** From PamUnityPlugin.init in a started app: going offline or to the background suspends loading. */
@RunWith(RobolectricTestRunner.class)
public class AdUnitsSuspendResumeTest {

    /**
     * A copy-on-write list, because the listener adds to it while the polling lambdas read it.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private ActivityController<SwitchcraftPlayerActivity> app;

    @Test
    public void offlineAndBackgroundSuspendReloadingUntilOnlineAndForeground() throws Exception {
        // The backend is started before init so the SDK's requests, including the event uploads
        // checked at the end, reach it.
        StandInBackend.start();
        app = Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup();
        PamUnityPlugin.init(app.get(), "app", "user", 1, new StatusListener());
        // Waits up to 30 s for the first rewarded ad before any suspension is tested.
        assertTrue(MainLooper.runUntil(AdUnitsSuspendResumeTest::rewardedReady, 30000));

        // A null active network, together with the sticky broadcast, is what the SDK sees as
        // offline.
        setActiveNetwork(null);
        assertFalse("offline: the shown ad is not replaced", showReloads());
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Coming back online is enough here, because the activity is still resumed.
        assertTrue("online: the missing ad loads", MainLooper.runUntil(AdUnitsSuspendResumeTest::rewardedReady, 10000));

        // Pauses then stops the activity to put the app in the background.
        app.pause().stop();
        // An online event while in the background leaves loading suspended.
        EventBus.getDefault().post(new ConnectivityChanged(ConnectivityStatus.MOBILE_CONNECTED, app.get()));
        assertFalse("background: the shown ad is not replaced", showReloads());
        // Sent while in the background. The assertion below shows that loading still resumes once
        // the activity is foreground again.
        app.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        app.start().resume();
        assertTrue("foreground: the missing ad loads", MainLooper.runUntil(AdUnitsSuspendResumeTest::rewardedReady, 10000));

        // Matches each event name as an exact "en" value in the bodies posted to /events, waiting
        // up to 30 s for all three.
        assertTrue(MainLooper.runUntil(() -> uploaded("AB") && uploaded("AF") && uploaded("ALM"), 30000));
    }

    private static boolean rewardedReady() {
        return PamUnityPlugin.isRewardedVideoReady("Default Rewarded");
    }

    private static boolean uploaded(String event) {
        return StandInBackend.received("/events").stream().anyMatch(b -> b.contains("\"en\":\"" + event + "\""));
    }

    /** Sets the active network and sends the system's sticky connectivity broadcast. */
    private void setActiveNetwork(NetworkInfo info) throws InterruptedException {
        Context context = app.get().getApplicationContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A predicate that never holds just runs the main looper for 300 ms, so the broadcast is
        // handled before the caller goes on.
        MainLooper.runUntil(() -> false, 300);
    }

    /** Shows the rewarded video; true when its type starts loading again after the close. */
    private boolean showReloads() throws InterruptedException {
        statuses.clear();
        PamUnityPlugin.showRewardedVideo("Level End");
        // IDLE on the shown slot marks the close. After that, only LOADING on the Default Rewarded
        // slot counts as a reload.
        assertTrue(MainLooper.runUntil(() -> statuses.contains("Level End IDLE"), 10000));
        // The window is 1.5 s, so a reload that starts later than that counts as none.
        return MainLooper.runUntil(() -> statuses.contains("Default Rewarded LOADING"), 1500);
    }

    private class StatusListener implements PamUnityPluginListener {
        public void onStatusChange(String slotId, String adType, String adState, String adProvider) {
            // Only state changes are recorded, as the slot id and state joined by one space, for
            // example "Level End IDLE".
            statuses.add(slotId + " " + adState);
        }

        public void onClosed(String slotId, String adType, String adProvider, String appName, boolean isReward) { }

        public void onOpened(String slotId, String adType, String adProvider, String appName) { }

        public void onImpression(String slotId, String adType, String adProvider, String appName) { }

        public void onFailedToShow(String slotId, String adType, String adProvider, String appName, String adError) { }

        public void onClicked(String slotId, String adType, String adProvider, String appName) { }

        public void onRewardedVideoCompleted(String slotId, String adProvider, String appName) { }
    }
}
