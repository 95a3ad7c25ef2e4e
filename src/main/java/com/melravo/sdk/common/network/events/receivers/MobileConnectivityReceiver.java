/*
 * Maps each connectivity broadcast to a status by the type of the active network, and publishes it
 * when it differs from the current status. A newly seen wifi status is not published. Instead the
 * check callback is asked for a reachability test, so what counts as wifi is left to that test's
 * result.
 */
package com.melravo.sdk.common.network.events.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melravo.sdk.common.eventbus.EventBusPublisher;
import com.melravo.sdk.common.network.events.ConnectivityStatus;
import com.melravo.sdk.common.network.events.check.InternetCheckCallback;

public final class MobileConnectivityReceiver extends BaseConnectivityReceiver {

    private final InternetCheckCallback checkCallback;

    /**
     * Starts true and is never changed in this class, so every new wifi status requests a check
     * instead of an update.
     */
    private boolean recheckPending = true;

    public MobileConnectivityReceiver(EventBusPublisher eventBus, Context context, InternetCheckCallback checkCallback) {
        super(eventBus, context);
        this.checkCallback = checkCallback;
    }

    private ConnectivityStatus resolveStatus(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Only the network type is examined, not whether it is connected. No network, or any
            // type other than wifi or mobile, maps to OFFLINE.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityStatus.WIFI_CONNECTED;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityStatus.MOBILE_CONNECTED;
            }
        }
        return ConnectivityStatus.OFFLINE;
    }

    public void onStatusReceived(ConnectivityStatus status) {

        // Repeated broadcasts for the same status publish nothing. Example: if the current status
        // is WIFI_CONNECTED_HAS_INTERNET, a wifi broadcast resolves to WIFI_CONNECTED, which
        // differs, so a new check is requested each time.
        if (isCurrentStatus(status)) {
            return;
        }

        boolean isWifiConnected = (status == ConnectivityStatus.WIFI_CONNECTED);

        // Example: the current status is MOBILE_CONNECTED and the broadcast resolves to
        // WIFI_CONNECTED. A check is requested, and here ConnectivityState stays MOBILE_CONNECTED.
        if (this.recheckPending && isWifiConnected) {
            this.checkCallback.onCheckRequested();
        } else {
            updateStatus(status);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityStatus status = resolveStatus(context);
        onStatusReceived(status);
    }
}
