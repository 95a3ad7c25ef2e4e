/*
 * Contract for sending analytics events, plus the Event type that carries one event as a flat map
 * from short keys to values. Every event holds its id under en. Other parameters come from the
 * varargs constructor as alternating keys and values, or one at a time through putParam. toString
 * renders a few known keys for logs, and uses a different set for events whose id is E.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public interface EventsSender {
    void sendEvent(Event event);
    void sendEventIds(String advertisingName, String internalName, String adUnitName);

    /**
     * Each context is sent as its one-letter short id, as in the c parameter of auction events.
     */
    public enum EventContext implements Proguard.Keep {
        PLACEMENT("P"),
        SHARED_AD_UNIT("S"),
        AD_NETWORK("N"),
        AUCTION("A");

        private final String shortId;

        EventContext(String shortId) {
            this.shortId = shortId;
        }

        public String getShortId() {
            return shortId;
        }
    }

    public static class Event {
        /**
         * Unordered. A later putParam with an existing key overwrites the earlier value.
         */
        HashMap<String, Object> params;

        public Event(String eventId) {
            params = new HashMap<>();

            putParam("en", eventId);
        }

        boolean containsParam(String key) {
            return params.containsKey(key);
        }

        @Override
        public String toString() {
            try {
                String eventId = (String) params.get("en");
                SdkLogger.assertTrue(eventId != null);
                if (eventId == null) {
                    return "";
                }

                // Events with id E are rendered with exk and exmsg, all others with c, pn and ip.
                // Absent keys print as null.
                if (eventId.equals("E")) {
                    return "en=" + eventId +
                            ",exk=" + params.get("exk") +
                            ",exmsg=" + params.get("exmsg") +
                            " dictionary=" + params;
                } else {
                    return "en=" + eventId +
                            ",c=" + params.get("c") +
                            ",pn=" + params.get("pn") +
                            ",ip=" + params.get("ip") +
                            " dictionary=" + params;

                }
            } catch (Throwable ignored) {
                // Any failure while formatting, such as a non-string en value, yields this fixed
                // text instead of throwing.
                return "error parsing event";
            }
        }

        void putParam(String key, Object value) {
            params.put(key, value);
        }

        public Event(String eventId, Object... keyValuePairs) {
            params = new HashMap<>();
            putParam("en", eventId);

            // Added after en, so a pair whose key is en replaces the event id.
            params.putAll(toParamMap(keyValuePairs));
        }

        private static Map<String, Object> toParamMap(Object[] keyValuePairs) {
            // A null varargs array, as when null is passed cast to Object[], adds no parameters.
            if (keyValuePairs == null) {
                return new HashMap<>();
            }
            int length = keyValuePairs.length;
            SdkLogger.assertTrue(length % 2 == 0, "keyValuePairs must be even: " + Arrays.toString(keyValuePairs));

            Map<String, Object> params = new HashMap<>(length / 2);
            // Keys sit at even indexes, each followed by its value. Example: (a, 1, b, 2) gives
            // {a=1, b=2}.
            for (int i = 0; i < length; i += 2) {
                // put returns the previous value, so a non-null return flags a repeated key; the
                // later value still wins.
                SdkLogger.assertTrue(params.put((String) keyValuePairs[i], keyValuePairs[i + 1]) == null, "duplicate map values");
            }
            return params;
        }
    }

}
