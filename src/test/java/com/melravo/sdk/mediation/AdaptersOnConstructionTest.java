/*
 * Runs AdaptersTest with its two inputs swapped; the constructor sets them before the inherited
 * test reads them.
 */
package com.melravo.sdk.mediation;

/** AdaptersTest with the SDKs initialised as the providers are built, and an adult's consent. */
public class AdaptersOnConstructionTest extends AdaptersTest {
    public AdaptersOnConstructionTest() {
        policy = AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION;
        consent = Pam.PrivacyConsent.NON_RESTRICTED;
    }
}
