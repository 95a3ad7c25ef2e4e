/*
 * Takes the second colon-separated part of an ad unit id: "a:b" gives "b", and an id without a
 * colon throws.
 */
package com.melravo.sdk.providers.unity;

public class UnityPlacementParser {
    public static String extractPlacementId(String adUnitId) {
        return adUnitId.split(":")[1];
    }
}
