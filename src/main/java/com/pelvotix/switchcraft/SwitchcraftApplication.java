/*
 * Application subclass whose onCreate installs two process-wide observers: the app lifecycle
 * tracker and the authentication activity callbacks. Because this runs in Application.onCreate,
 * both see every activity from the first one on.
 */
package com.pelvotix.switchcraft;

import android.app.Application;

import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;
import com.mitanor.authentication.lifecycle.AuthActivityCallbacks;

/**
 * Registers the process-wide activity callbacks before any activity starts.
 */
public class SwitchcraftApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLifecycleTracker.registerAppLifecycleTracker(this);
        registerActivityLifecycleCallbacks(new AuthActivityCallbacks(this));
    }
}
