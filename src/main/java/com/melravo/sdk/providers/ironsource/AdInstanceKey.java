/*
 * Pairs an ad type with a placement id so that IronSource callbacks, which carry only a placement
 * id, can be routed to the listener registered for that type and placement. The string from
 * buildKey, not the object itself, is what IronSourceHelper uses as its listener map key.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.mediation.AdType;

public class AdInstanceKey {
    private AdType adType;
    private String placementId;

    public AdInstanceKey(AdType adType, String placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    String getKey() {
        return buildKey(adType, placementId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdInstanceKey key = (AdInstanceKey) o;

        if (adType != key.adType) return false;
        return placementId.equals(key.placementId);

    }

    @Override
    public int hashCode() {
        int result = adType.hashCode();
        result = 31 * result + placementId.hashCode();
        return result;
    }

    /**
     * Joins the type's short id and the placement id with a colon. The same placement id under two
     * types with different short ids therefore yields two separate keys.
     */
    static String buildKey(AdType adType, String placementId) {
        return adType.getShortId() + ":" + placementId;
    }
}
