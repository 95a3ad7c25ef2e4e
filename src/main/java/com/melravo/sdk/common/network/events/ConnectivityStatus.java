/*
 * Connectivity states; ConnectivityChanged logs one of these when it is built.
 */
package com.melravo.sdk.common.network.events;

public enum ConnectivityStatus {
    UNKNOWN,
    OFFLINE,
    MOBILE_CONNECTED,
    WIFI_CONNECTED,
    WIFI_CONNECTED_HAS_INTERNET,
    WIFI_CONNECTED_HAS_NO_INTERNET
}
