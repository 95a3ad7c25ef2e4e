/*
 * Holds the identifying fields of one ad placement and sends analytics events tagged with them.
 * The constructor turns the network and type enums into short ids once. Each sendEvent call puts
 * six fixed key/value pairs ahead of the caller's pairs and hands the combined array to the sender
 * returned by EventsSenderHolder.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.EventsSenderHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdEventData {
    private String adNetwork;
    private String adType;
    private String adInstanceId;
    private String adUnitId;
    private String adVersion;

    public AdEventData(AdNetworkType adNetwork, AdType adType, String adInstanceId, String adUnitId, String adVersion) {
        this.adNetwork = adNetwork.getShortId();
        this.adType = adType.getShortId();
        this.adInstanceId = adInstanceId;
        this.adUnitId = adUnitId;
        this.adVersion = adVersion;
    }

    public void sendEvent(String event, Object... keyValues) {
        List<Object> values = new ArrayList<Object>(5);
        // The six fixed pairs fill twelve slots, so the list grows past its initial capacity of 5
        // on the first addAll.
        values.addAll(Arrays.asList(
                "c", EventsSender.EventContext.AD_NETWORK.getShortId(),
                "at", adType,
                "an", adNetwork,
                "au", adUnitId,
                "ai", adInstanceId,
                "av", adVersion
        ));
        // The caller's pairs come after the fixed ones, so the array keeps strict key, value
        // alternation only if the caller passes an even count.
        values.addAll(Arrays.asList(keyValues));
        EventsSenderHolder.getSender().sendEvent(new EventsSender.Event(event, values.toArray(new Object[0])));
    }
}
