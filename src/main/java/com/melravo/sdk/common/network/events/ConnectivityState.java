/*
 * Process-wide record of the last connectivity status published by the receivers, starting as
 * UNKNOWN.
 */
package com.melravo.sdk.common.network.events;

public final class ConnectivityState {
    public static ConnectivityStatus currentStatus = ConnectivityStatus.UNKNOWN;
}
