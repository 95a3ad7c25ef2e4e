/*
 * Contract for callbacks fired when the whole app moves to the foreground or the background.
 */
package com.melravo.sdk.common.applifecycle;

public interface AppLifecycleListener {
    void onForeground();

    void onBackground();
}
