/*
 * An event with no state of its own: subscribers learn only that connectivity changed, and the
 * status appears solely in the debug line logged at construction.
 */
package com.melravo.sdk.common.network.events.changed;

import android.content.Context;

import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.network.events.ConnectivityStatus;

/**
 * Posted on the bus as the connectivity event itself. Constructing it logs the status, which must
 * be non-null.
 */
public final class ConnectivityChanged {

    public ConnectivityChanged(ConnectivityStatus status, Context context) {
        SdkLogger.logDebug(String.format("ConnectivityChanged: %s", status.toString()));
    }
}
