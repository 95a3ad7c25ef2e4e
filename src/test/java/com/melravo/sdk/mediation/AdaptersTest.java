/*
 * Drives each network's provider through ProviderTestBase: build it, load, wait for onLoaded,
 * show, then wait for the exact listener sequence, clearing recorded calls and events after each
 * ad type. The policy and consent fields are the only inputs a subclass changes. Every privacy
 * assertion at the end branches on the consented flag derived from them. The rows of SOURCES
 * decide which networks also get a show-before-load check, and a provider for an unknown network
 * closes the run.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColony;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.MobileAds;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.ironsource.mediationsdk.IronSource;
import com.melravo.sdk.DeviceInfo;
import com.ogury.cm.OguryChoiceManagerExternal;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import org.junit.Test;

/**
 * Every network's adapter loads and shows an interstitial and a rewarded video; a second one shows
 * before any load and fails with its reason. Here the SDKs initialise on the first load, with
 * restricted consent from an under-age user; AdaptersOnConstructionTest runs the other policy and
 * consent in a JVM of its own. Then the consent and age are read back from the SDK stand-ins.
 */
public class AdaptersTest extends ProviderTestBase {
    /**
     * Defaults read when the test starts; a subclass constructor may replace both before it runs.
     */
    AdNetworkInitializationMode policy = AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD;
    Pam.PrivacyConsent consent = Pam.PrivacyConsent.RESTRICTED;

    /** Network, app id, unit id, show-before-load failure (of both types, or interstitial and rewarded). */
    static final String[][] SOURCES = {
            {"ADCOLONY", "ac", "zone1", "not ready/SHOW_FAILED"},
            {"ADMOB", "am", "ca-app-pub-1/2", "not loaded/SHOW_FAILED"},
            {"GAM", "gm", "/1/gam", "not loaded/SHOW_FAILED"},
            {"FAN", "fb", "fb_1", "exception/SHOW_FAILED"},
            {"FYBER", "fy", "spot1", "not ready/SHOW_FAILED"},
            {"HYPRMX", "hx", "hx:placement", "not ready/SHOW_FAILED"},
            {"IRONSOURCE", "is", "is:x:1001", "not ready/SHOW_FAILED", "not ready/INVALID_REQUEST"},
            {"OGURY", "og", "og-unit", "interstitial is null/SHOW_FAILED", "optinVideo is null/SHOW_FAILED"},
            {"UNITY", "un", "un:placement", "NOT_READY/SHOW_FAILED"},
            {"VUNGLE", "vu", "VPLACE", "not ready/SHOW_FAILED"},
            {"TEST", "FILL", "t"}};

    @Test
    public void everyNetworkLoadsAndShowsBothAdTypes() throws Exception {
        // Set before any provider is built, since provider() hands this settings object to every
        // new provider.
        settings.adNetworksInitializationPolicy = policy;
        boolean consented = consent == Pam.PrivacyConsent.NON_RESTRICTED;
        Pam.setPrivacyConsent(consent);
        // Under-age is always the inverse of consent, so the two runs cover a restricted child and
        // a non-restricted adult, never the mixed cases.
        Pam.setUserUnderAgeOfConsent(activity, !consented);
        DeviceInfo.getInstance(activity).setCountry("US");
        DeviceInfo.getInstance(activity).setRegion("ca");

        for (String[] source : SOURCES) {
            for (AdType type : AdType.values()) {
                String what = source[0] + " " + type;
                // A new provider for each network and ad type, so no load state carries over
                // between iterations.
                AdProvider provider = provider(AdNetworkType.valueOf(source[0]), source[1], source[2], type);
                provider.load(activity, null);
                expect(what, "onLoaded");
                // events holds every event name sent since the last clear, so this fails if
                // loading alone sent an "SC" event.
                assertFalse(what + " load counted as a show", events.contains("SC"));
                provider.showAd(activity);
                // Only the rewarded type expects onRewardedVideoCompleted; for interstitials the
                // listener built in provider() swallows that call.
                if (type == AdType.REWARDED_VIDEO) {
                    expect(what, "onOpened", "onImpression", "onRewardedVideoCompleted", "onClosed");
                } else {
                    expect(what, "onOpened", "onImpression", "onClosed");
                }
                if (source.length > 3) {
                    // A fresh provider that was never loaded, so its show must fail.
                    provider(AdNetworkType.valueOf(source[0]), source[1], source[2], type).showAd(activity);
                    // Rewarded takes the last column and interstitial takes column 3. For
                    // IRONSOURCE that gives "not ready/INVALID_REQUEST" and "not
                    // ready/SHOW_FAILED", while a four-entry row uses column 3 for both.
                    String[] failure = source[type == AdType.REWARDED_VIDEO ? source.length - 1 : 3].split("/");
                    expect(what + " shown before load", failure[0], "onFailedToShow " + failure[1]);
                }
                // Every event that carries an ad type must carry this type's short id; events
                // without one never enter eventAdTypes, so they pass.
                assertTrue(what + " event ad types " + eventAdTypes, eventAdTypes.stream().allMatch(type.getShortId()::equals));
                // Cleared so the next iteration's "SC" and ad-type checks see only its own events.
                events.clear();
                eventAdTypes.clear();
            }
        }
        // UKNOWN is spelled as in AdNetworkType; the provider built for it fails both load and
        // show with NOT_CONFIGURED.
        AdProvider noFill = provider(AdNetworkType.UKNOWN, "x", "y", AdType.REWARDED_VIDEO);
        noFill.load(activity, null);
        expect("unknown network", "onFailedToLoad NOT_CONFIGURED");
        noFill.showAd(activity);
        // The recorded reason is just "NoFillProvider", because ProviderTestBase strips a leading
        // "...Provider" only when text follows it.
        expect("unknown network", "NoFillProvider", "onFailedToShow NOT_CONFIGURED");

        // Each SDK's stored privacy setting is read back. With consent, every value is the
        // permissive one: GDPR "1", not child-directed, under-age tag 0, and no LDU option.
        assertEquals(consented ? "1" : "0", AdColony.getAppOptions().getPrivacyConsentString("GDPR"));
        assertEquals(!consented, AdColony.getAppOptions().getIsChildDirectedApp());
        assertEquals(consented ? 0 : 1, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        assertArrayEquals(consented ? new String[0] : new String[]{"LDU"}, com.facebook.ads.AdSettings.getDataProcessingOptions());
        assertEquals(consented, InneractiveAdManager.getGdprConsent());
        assertEquals(consented ? "1YNN" : "1YYN", InneractiveAdManager.getUSPrivacyString());
        // The CCPA string from CcpaUtils must be the same one Fyber received.
        assertEquals("GAM's string", InneractiveAdManager.getUSPrivacyString(), CcpaUtils.getCcpaString(activity));
        assertEquals(consented ? ConsentStatus.CONSENT_GIVEN : ConsentStatus.CONSENT_DECLINED, HyprMX.INSTANCE.getConsentStatus());
        assertEquals(consented, IronSource.getConsent());
        assertEquals(String.valueOf(!consented), IronSource.getMetaData("do_not_sell"));
        assertEquals(consented, OguryChoiceManagerExternal.getConsent());
        assertEquals(consented, new MetaData(activity).get("privacy.consent"));
        assertEquals(consented, new MetaData(activity).get("gdpr.consent"));
        // Vungle gets one value for both its GDPR status and its CCPA status.
        Vungle.Consent vungle = consented ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
        assertEquals(vungle, Vungle.getConsentStatus());
        assertEquals(vungle, Vungle.getCCPAStatus());
    }
}
