/*
 * Gson adapter that builds an AdUnitInfo from one JSON object. It hands the cap object back to the
 * context, so any adapters registered for AdCap apply.
 */
package com.melravo.sdk.mediation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads one ad source. A network name that is not an AdNetworkType becomes UKNOWN, so that
 * ProviderFactory can report it; adUnitType defaults to PRICE and rpm to 0.
 */
class AdUnitInfoDeserializer implements JsonDeserializer<AdUnitInfo> {

    @Override
    public AdUnitInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject o = json.getAsJsonObject();
        AdNetworkType network;
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which is caught below;
            // a missing network key throws a NullPointerException instead, which is not caught.
            network = AdNetworkType.valueOf(o.get("network").getAsString());
        } catch (IllegalArgumentException e) {
            network = AdNetworkType.UKNOWN;
        }
        // Only a missing key takes the default; an unknown adUnitType or adType name throws, and
        // appId, unitId and adType must be present.
        AdUnitType adUnitType = o.has("adUnitType")
                ? AdUnitType.valueOf(o.get("adUnitType").getAsString()) : AdUnitType.PRICE;
        double rpm = o.has("rpm") ? o.get("rpm").getAsDouble() : 0;
        AdCap cap = o.has("cap") ? context.<AdCap>deserialize(o.get("cap"), AdCap.class) : null;
        return new AdUnitInfo(network, o.get("appId").getAsString(), o.get("unitId").getAsString(),
                AdType.valueOf(o.get("adType").getAsString()), adUnitType, rpm, cap);
    }
}
