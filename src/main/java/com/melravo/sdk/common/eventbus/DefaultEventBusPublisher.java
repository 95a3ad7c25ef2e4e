/*
 * Lazily created singleton that forwards posts and subscriber registrations to the default
 * greenrobot EventBus. Any Throwable is logged instead of reaching the caller.
 */
package com.melravo.sdk.common.eventbus;

import com.melravo.sdk.common.SdkLogger;

import org.greenrobot.eventbus.EventBus;

public class DefaultEventBusPublisher implements EventBusPublisher {
    private static EventBusPublisher instance;

    private DefaultEventBusPublisher() {
    }

    /**
     * Builds the instance on first call and returns that same instance afterwards.
     */
    public static EventBusPublisher getInstance() {
        if (DefaultEventBusPublisher.instance == null) {
            DefaultEventBusPublisher.instance = new DefaultEventBusPublisher();
        }
        return DefaultEventBusPublisher.instance;
    }

    @Override
    public void post(Object event) {

        // Catching Throwable means a failing post is only logged, so the caller gets no signal
        // that delivery failed.
        try {
            EventBus.getDefault().post(event);
        } catch (Throwable throwable) {
            SdkLogger.logError("Error", throwable);
        }
    }

    @Override
    public void register(Object o) {

        try {
            EventBus.getDefault().register(o);
        } catch (Throwable throwable) {
            SdkLogger.logError("Error", throwable);
        }
    }
}
