/*
 * Holds the parsed mediation instructions. These are the app settings, one WaterfallInstructions
 * each for rewarded and interstitial ads, the events URL and two segment lists. The object is
 * read-only through its getters. The one exception is the hash, which the code that parsed the
 * text stores through setHashCode.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.List;

/**
 * The mediation instructions, read by Gson from the server's JSON by field name.
 */
public class MediationInstructions implements Proguard.Keep {

    private AppMediationSettings mediationSettings = new AppMediationSettings();
    private WaterfallInstructions rewarded = new WaterfallInstructions();
    private WaterfallInstructions interstitial = new WaterfallInstructions();
    private String eventsUrl;
    private List<String> crossSegments;
    private List<String> externalMediationSegments;
    /**
     * Gson skips transient fields, so the hash is never read from or written to the JSON.
     */
    private transient int hashCode;

    /**
     * Sets only the three given parts. eventsUrl, crossSegments and externalMediationSegments stay
     * null.
     */
    public MediationInstructions(AppMediationSettings mediationSettings,
            WaterfallInstructions rewarded, WaterfallInstructions interstitial) {
        this.mediationSettings = mediationSettings;
        this.rewarded = rewarded;
        this.interstitial = interstitial;
    }

    public AppMediationSettings getMediationSettings() {
        return mediationSettings;
    }

    public WaterfallInstructions getRewarded() {
        return rewarded;
    }

    public WaterfallInstructions getInterstitial() {
        return interstitial;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public List<String> getCrossSegments() {
        return crossSegments;
    }

    public List<String> getExternalMediationSegments() {
        return externalMediationSegments;
    }

    /**
     * The hash of the JSON text these instructions were read from.
     */
    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    /**
     * Returns the stored value, which is 0 until setHashCode runs. Two instances set from the same
     * text therefore report the same hash.
     */
    @Override
    public int hashCode() {
        return hashCode;
    }
}
