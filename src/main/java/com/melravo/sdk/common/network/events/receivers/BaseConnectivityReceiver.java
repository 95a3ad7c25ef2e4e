/*
 * Shared base for connectivity broadcast receivers. It records a new status in the process-wide
 * ConnectivityState and publishes a ConnectivityChanged event on the event bus. The event is
 * always delivered on the main thread.
 */
package com.melravo.sdk.common.network.events.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melravo.sdk.common.eventbus.EventBusPublisher;
import com.melravo.sdk.common.network.events.ConnectivityState;
import com.melravo.sdk.common.network.events.ConnectivityStatus;
import com.melravo.sdk.common.network.events.changed.ConnectivityChanged;

public abstract class BaseConnectivityReceiver extends BroadcastReceiver {
    private final EventBusPublisher eventBus;
    private final Context context;
    /**
     * Bound to the main looper, so events raised on other threads reach the bus on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseConnectivityReceiver(EventBusPublisher eventBus, Context context) {
        this.eventBus = eventBus;
        this.context = context;
    }

    protected void updateStatus(ConnectivityStatus connectivityStatus) {
        // The state is written before the event is posted, so a subscriber reading
        // ConnectivityState sees the new value even when posting is deferred.
        ConnectivityState.currentStatus = connectivityStatus;
        postEvent(new ConnectivityChanged(connectivityStatus, context));
    }

    protected boolean isCurrentStatus(ConnectivityStatus connectivityStatus) {
        return ConnectivityState.currentStatus == connectivityStatus;
    }

    protected void postEvent(Object object){
        // On the main thread the event is posted synchronously; on any other thread it is queued
        // and posted later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            postToBus(object);
        } else {
            mainHandler.post(() -> postToBus(object));
        }
    }

    private void postToBus(Object object){
        this.eventBus.post(object);
    }
}
