/*
 * Turns broadcasts carrying internet check results into wifi statuses that separate working from
 * non-working internet, and publishes them through the base class. A result is dropped when it
 * matches the current status, or when wifi is no longer the active network.
 */
package com.melravo.sdk.common.network.events.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melravo.sdk.common.eventbus.EventBusPublisher;
import com.melravo.sdk.common.network.events.ConnectivityStatus;

public final class WifiConnectivityReceiver extends BaseConnectivityReceiver {
    public WifiConnectivityReceiver(EventBusPublisher eventBus, Context context) {
        super(eventBus, context);
    }

    public void onWifiConnectionChanged(boolean connectedToInternet, Context context) {
        // actual reported internet connected state
        ConnectivityStatus connectivityStatus = (connectedToInternet) ?
                ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET : ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET;
        // Example: with the current status WIFI_CONNECTED_HAS_INTERNET, a true result maps to the
        // same status, so nothing is published.
        if (isCurrentStatus(connectivityStatus)) {
            return;
        }
        // A null context skips the wifi test and publishes anyway. Otherwise a result that arrives
        // while another network, or none, is active is discarded.
        if (context != null && !isWifiActive(context)) {
            return;
        }
        updateStatus(connectivityStatus);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED")) {
            // A missing extra reads as false, which means no internet.
            boolean connectedToInternet = intent.getBooleanExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", false);
            onWifiConnectionChanged(connectedToInternet, context);
        }
    }

    private boolean isWifiActive(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Only checks that wifi is the active type, not that it is connected.
        return (activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
