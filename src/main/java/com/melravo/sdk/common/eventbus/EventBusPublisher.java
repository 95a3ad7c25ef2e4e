/*
 * Abstraction over an event bus for posting events and registering subscribers.
 */
package com.melravo.sdk.common.eventbus;

public interface EventBusPublisher {

    void post(Object event);

    void register(Object o);
}
