/*
 * Holds the app-wide mediation settings: test mode, when ad networks initialize, load timeouts,
 * per-network init waits and auction options. The fields are package-private and have no setters,
 * so their values come only from the defaults declared here or from the instructions JSON. Callers
 * read them through the getters.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.HashMap;
import java.util.Map;

/**
 * The "mediationSettings" part of the mediation instructions. Fields absent from the JSON keep
 * these defaults.
 */
public class AppMediationSettings implements Proguard.Keep {

    boolean inTestMode;
    AdNetworkInitializationMode adNetworksInitializationPolicy =
            AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD;
    boolean featureAlwaysReportAdmobPrivacy;
    int loadAdTimeoutSeconds = 30;
    /**
     * Empty by default. A network with no entry here uses loadAdTimeoutSeconds instead.
     */
    Map<AdNetworkType, Integer> loadAdTimeoutSecondsByNetwork = new HashMap<>();
    int unityExactSecondsToWaitForInit = 10;
    int vungleMaxSecondsToWaitForInit = 10;
    AuctionClientType auctionClientType = AuctionClientType.IN_HOUSE;
    String auctionConfig;
    long auctionTimeoutMs = 3000;

    public boolean isInTestMode() {
        return inTestMode;
    }

    public AdNetworkInitializationMode getAdNetworksInitializationPolicy() {
        return adNetworksInitializationPolicy;
    }

    public boolean getFeatureAlwaysReportAdmobPrivacy() {
        return featureAlwaysReportAdmobPrivacy;
    }

    /**
     * The network's own timeout when the instructions give one, else the common one.
     */
    public int getLoadAdTimeoutSecondsByNetwork(AdNetworkType network) {
        // With the map holding 15 for ADMOB and a common timeout of 30, ADMOB gets 15 and every
        // other network gets 30. An explicit 0 in the map is kept, because only a missing entry
        // falls back.
        Integer seconds = loadAdTimeoutSecondsByNetwork.get(network);
        return seconds != null ? seconds : loadAdTimeoutSeconds;
    }

    public int getUnityExactSecondsToWaitForInit() {
        return unityExactSecondsToWaitForInit;
    }

    public int getVungleMaxSecondsToWaitForInit() {
        return vungleMaxSecondsToWaitForInit;
    }
}
