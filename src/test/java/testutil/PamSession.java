/*
 * Starts the back end, builds the launcher activity and calls PamUnityPlugin.init with the session
 * itself as listener. Each callback is recorded as a space-joined string, which tests match by
 * prefix through await. start must be used to create a session, since it is what sets activity.
 */
package testutil;

import android.app.Activity;

import com.melravo.sdk.unity.PamUnityPlugin;
import com.melravo.sdk.unity.PamUnityPluginListener;
import com.pelvotix.switchcraft.SwitchcraftPlayerActivity;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.StandInBackend;

/**
 * The game's side of a run: the stand-in back end, the launcher activity, and PamUnityPlugin.init
 * with a listener that records its calls as text.
 */
public final class PamSession implements PamUnityPluginListener {

    /**
     * Copy-on-write, so await can stream the list while callbacks append to it.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public Activity activity;

    public static PamSession start() throws Exception {
        // start returns at once when the server is already running, so every session can call it.
        StandInBackend.start();
        PamSession session = new PamSession();
        session.activity = Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup().get();
        PamUnityPlugin.init(session.activity, "switchcraft-app", "player-42", 1, session);
        return session;
    }

    /** Runs the main looper until a call starting with the text arrives. */
    public boolean await(String call) throws InterruptedException {
        // Searches every call recorded so far, so a prefix that has already arrived matches at
        // once; the wait allows 30 s of looper time.
        return MainLooper.runUntil(() -> calls.stream().anyMatch(c -> c.startsWith(call)), 30000);
    }

    @Override
    public void onClosed(String slotId, String adType, String adProvider, String appName, boolean isReward) {
        // Recorded as slot, type, provider and reward flag, for example "onClosed Level End
        // REWARDED_VIDEO TEST true"; appName is dropped here as in every entry.
        calls.add("onClosed " + slotId + " " + adType + " " + adProvider + " " + isReward);
    }

    @Override
    public void onOpened(String slotId, String adType, String adProvider, String appName) {
        calls.add("onOpened " + slotId + " " + adType + " " + adProvider);
    }

    @Override
    public void onStatusChange(String slotId, String adType, String adState, String adProvider) {
        // Has no slot id, so tests match "onStatusChange type state provider", for example
        // "onStatusChange REWARDED_VIDEO LOADED rv-fill".
        calls.add("onStatusChange " + adType + " " + adState + " " + adProvider);
    }

    @Override
    public void onImpression(String slotId, String adType, String adProvider, String appName) {
        calls.add("onImpression " + slotId + " " + adType + " " + adProvider);
    }

    @Override
    public void onFailedToShow(String slotId, String adType, String adProvider, String appName, String adError) {
        // The provider is left out, and the error text comes last.
        calls.add("onFailedToShow " + slotId + " " + adType + " " + adError);
    }

    @Override
    public void onClicked(String slotId, String adType, String adProvider, String appName) {
        // Records only the slot and the type.
        calls.add("onClicked " + slotId + " " + adType);
    }

    @Override
    public void onRewardedVideoCompleted(String slotId, String adProvider, String appName) {
        // This callback carries no ad type, so the entry is the slot followed by the provider.
        calls.add("onRewardedVideoCompleted " + slotId + " " + adProvider);
    }
}
