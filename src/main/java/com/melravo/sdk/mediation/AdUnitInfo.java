/*
 * Holds one ad network unit's identity (network, app ID, unit ID, ad type) together with its unit
 * type, RPM and optional cap, and defines value equality on the identity fields alone. The three
 * constructors set progressively more fields, and anything left out keeps its field default.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

class AdUnitInfo implements Proguard.Keep {

    AdNetworkType network;
    String appId;
    String unitId;
    AdType adType;
    /**
     * Stays PRICE when the four-argument constructor is used.
     */
    AdUnitType adUnitType = AdUnitType.PRICE;
    /**
     * Boxed, so it can hold null; getRpm and toString both read a null as 0.
     */
    Double rpm = 0.0;
    /**
     * Set only by the seven-argument constructor and null otherwise.
     */
    AdCap cap;

    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
    }

    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType, AdUnitType adUnitType, double rpm) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
        this.adUnitType = adUnitType;
        this.rpm = rpm;
    }

    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType, AdUnitType adUnitType, double rpm, AdCap cap) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
        this.adUnitType = adUnitType;
        this.rpm = rpm;
        this.cap = cap;
    }


    /**
     * Two units are equal when network, appId, unitId and adType match; adUnitType, rpm and cap
     * are ignored, so units that differ only in price compare equal. appId and unitId must be
     * non-null for this comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdUnitInfo adUnitInfo = (AdUnitInfo) o;
        if (network != adUnitInfo.network) {
            return false;
        }
        if (!appId.equals(adUnitInfo.appId)) {
            return false;
        }
        if (!unitId.equals(adUnitInfo.unitId)) {
            return false;
        }
        return adType == adUnitInfo.adType;
    }

    public double getRpm() {
        return rpm != null ? rpm : 0;
    }

    /**
     * Combines the same four fields that equals uses, with the usual multiplier of 31, so hashing
     * stays consistent with equality.
     */
    @Override
    public int hashCode() {
        int result = network.hashCode();
        result = 31 * result + appId.hashCode();
        result = 31 * result + unitId.hashCode();
        result = 31 * result + adType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AdUnitInfo{" +
                "network=" + network +
                ", appId='" + appId + '\'' +
                ", unitId='" + unitId + '\'' +
                ", adType=" + adType +
                ", adUnitType=" + adUnitType +
                ", rpm=" + (rpm != null ? rpm : 0) +
                '}';
    }
}
