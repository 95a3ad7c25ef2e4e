/*
 * Tells whether the app is in the foreground by counting started activities, and notifies
 * registered listeners when that changes. Registration installs one instance as the application's
 * activity lifecycle callbacks. Until then, listener changes are ignored and the state reads
 * Undefined. Each start raises the counter and each stop lowers it. Going from zero to one fires
 * onForeground, and going back to zero fires onBackground. All state is static, shared with the
 * single registered instance.
 */
package com.melravo.sdk.common.applifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks, Proguard.Keep {

    public enum LifecycleState {
        Foreground,
        Background,
        Undefined
    }

    /**
     * Notified in insertion order; only listeners added after registration are kept.
     */
    private static List<AppLifecycleListener> listeners = new ArrayList<>();

    /**
     * Stays false until the first start or stop callback, so the state reads Undefined rather than
     * Background before any activity is seen.
     */
    private static boolean trackedAnyActivity;
    private static int numStarted;

    private static AppLifecycleTracker registeredSingletonInstance;

    /**
     * A second call returns early, so callbacks stay registered only with the first application
     * passed.
     */
    public static void registerAppLifecycleTracker(Application application) {
        if (registeredSingletonInstance != null) {
            return;
        }
        registeredSingletonInstance = new AppLifecycleTracker();
        application.registerActivityLifecycleCallbacks(registeredSingletonInstance);
    }

    private AppLifecycleTracker() {
    }

    /**
     * Before registration the listener is dropped, not kept for later.
     */
    public static void addListener(AppLifecycleListener listener) {
        if (registeredSingletonInstance == null) {
            return;
        }
        listeners.add(listener);
    }

    public static void removeListener(AppLifecycleListener listener) {
        if (registeredSingletonInstance == null) {
            return;
        }
        listeners.remove(listener);
    }

    public static LifecycleState getAppLifecycleState() {
        if (registeredSingletonInstance == null) {
            return LifecycleState.Undefined;
        }
        if (!trackedAnyActivity) {
            return LifecycleState.Undefined;
        }
        // Example: two activities started and one stopped leave numStarted at 1, so the result is
        // Foreground.
        return (numStarted == 0) ? LifecycleState.Background : LifecycleState.Foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackedAnyActivity = true;
        numStarted++;
        // Only the step from 0 to 1 notifies. When the next activity starts before the previous
        // one stops, the count goes 1, 2, 1 and no listener fires.
        if (numStarted == 1) {
            for (AppLifecycleListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trackedAnyActivity = true;
        numStarted--;
        if (numStarted == 0) {
            for (AppLifecycleListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
