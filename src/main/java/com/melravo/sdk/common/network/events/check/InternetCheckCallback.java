/*
 * Hook invoked when a connectivity change needs a real internet reachability test.
 */
package com.melravo.sdk.common.network.events.check;

public interface InternetCheckCallback {

    void onCheckRequested();
}
