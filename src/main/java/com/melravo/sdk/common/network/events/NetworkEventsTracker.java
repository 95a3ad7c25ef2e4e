/*
 * Owns two broadcast receivers that publish connectivity changes to the event bus. One hears the
 * system connectivity broadcast and gets an InternetConnectionChecker; the other hears a custom
 * internet-state action. start and stop pair up around registration, and the started flag makes
 * repeated calls do nothing.
 */
package com.melravo.sdk.common.network.events;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.melravo.sdk.common.eventbus.EventBusPublisher;
import com.melravo.sdk.common.network.events.check.InternetConnectionChecker;
import com.melravo.sdk.common.network.events.receivers.MobileConnectivityReceiver;
import com.melravo.sdk.common.network.events.receivers.WifiConnectivityReceiver;

/**
 * Registers the connectivity receivers on start and unregisters them on stop.
 */
public class NetworkEventsTracker {
    private final Context context;
    private final MobileConnectivityReceiver mobileReceiver;
    private final WifiConnectivityReceiver wifiReceiver;
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so a stop
     * before start returns early instead.
     */
    private boolean started;

    public NetworkEventsTracker(Context context, EventBusPublisher eventBus) {
        this.context = context;
        mobileReceiver = new MobileConnectivityReceiver(eventBus, context, new InternetConnectionChecker(context));
        wifiReceiver = new WifiConnectivityReceiver(eventBus, context);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        context.registerReceiver(mobileReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wifi receiver hears only this custom action, not the system connectivity broadcast.
        IntentFilter checked = new IntentFilter("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED");
        // From Android 13 on, a receiver of the app's own broadcast must say it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wifiReceiver, checked, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wifiReceiver, checked);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        context.unregisterReceiver(mobileReceiver);
        context.unregisterReceiver(wifiReceiver);
    }
}
