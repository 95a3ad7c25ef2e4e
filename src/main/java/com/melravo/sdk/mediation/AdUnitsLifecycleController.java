/*
 * Keeps the ad units manager suspended while the app is in the background or the device is
 * offline, and resumed otherwise. start wires up three inputs: an event-bus subscription for
 * connectivity changes, an app lifecycle listener, and a network events tracker that publishes to
 * the same bus. Every input funnels into updateSuspendState, which rereads both conditions from
 * scratch instead of trusting the event that triggered it.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.applifecycle.AppLifecycleListener;
import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;
import com.melravo.sdk.common.eventbus.DefaultEventBusPublisher;
import com.melravo.sdk.common.netinfo.NetworkTypeUtil;
import com.melravo.sdk.common.network.events.NetworkEventsTracker;
import com.melravo.sdk.common.network.events.changed.ConnectivityChanged;

import org.greenrobot.eventbus.Subscribe;

public class AdUnitsLifecycleController {

    private AdUnitsManager adUnitsManager;
    private Activity activity;
    private NetworkEventsTracker networkEvents;

    public AdUnitsLifecycleController(AdUnitsManager adUnitsManager, Activity activity) {
        this.adUnitsManager = adUnitsManager;
        this.activity = activity;
    }

    /**
     * Must be called to begin suspend tracking, because the constructor only stores its arguments.
     */
    void start() {
        DefaultEventBusPublisher.getInstance().register(this);
        registerLifecycleListener();
        initNetworkEvents();
    }
    
    /**
     * The tracker is stopped in the background, so no connectivity events arrive while suspended,
     * and it is restarted on foreground. Tracker failures are only logged, so the suspend state is
     * still recomputed.
     */
    private void registerLifecycleListener() {
        AppLifecycleTracker.addListener(new AppLifecycleListener() {
            @Override
            public void onBackground() {
                try {
                    networkEvents.stop();
                } catch (Throwable t) {
                    SdkLogger.logError("Error", t);
                }
                updateSuspendState();
            }

            @Override
            public void onForeground() {
                try {
                    networkEvents.start();
                } catch (Throwable t) {
                    SdkLogger.logError("Error", t);
                }
                updateSuspendState();
            }
        });
    }

    /**
     * Background takes precedence over connectivity, so an offline app in the background logs only
     * the background reason. Each branch calls setSuspended, so the manager receives repeated
     * calls with an unchanged value.
     */
    private void updateSuspendState() {
        if (AppLifecycleTracker.getAppLifecycleState() == AppLifecycleTracker.LifecycleState.Background) {
            SdkLogger.logDebug("AdUnitsManager running is going to be suspended: Application is on background");
            adUnitsManager.setSuspended(true);
        } else if (!NetworkTypeUtil.isConnected(activity.getApplicationContext())) {
            SdkLogger.logDebug("AdUnitsManager running is going to be suspended: Application is offline");
            adUnitsManager.setSuspended(true);
        } else {
            SdkLogger.logDebug("AdUnitsManager running will be resumed");
            adUnitsManager.setSuspended(false);
        }
    }

    /**
     * Reached through the event bus whenever the tracker publishes a connectivity change.
     */
    @Subscribe
    public void onEvent(ConnectivityChanged e) {
        updateSuspendState();
    }

    private void initNetworkEvents() {
        networkEvents = new NetworkEventsTracker(activity.getApplicationContext(),
                                                 DefaultEventBusPublisher.getInstance());
        networkEvents.start();
    }
}
