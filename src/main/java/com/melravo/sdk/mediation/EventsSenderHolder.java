/*
 * Holds one process-wide EventsSender in a public static field, which setSender replaces.
 */
package com.melravo.sdk.mediation;

public class EventsSenderHolder {
    static public EventsSender sender;

    static public void setSender(EventsSender sender) {
        EventsSenderHolder.sender = sender;
    }

    static public EventsSender getSender() {
        return sender;
    }
}
