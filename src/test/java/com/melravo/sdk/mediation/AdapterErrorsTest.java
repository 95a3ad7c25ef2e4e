/*
 * Feeds each ad network adapter fake error objects whose overridden getter returns a chosen code.
 * It then checks through expect the calls the adapter reported, in order. Each known code maps to
 * a specific AdError name, and a code outside an adapter's known set becomes UNKNOWN. The Ogury
 * part also shows that the same error callback reports load failures before showAd and show
 * failures after it.
 */
package com.melravo.sdk.mediation;

import static com.fyber.inneractive.sdk.external.InneractiveErrorCode.*;

import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.google.android.gms.ads.LoadAdError;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.melravo.sdk.providers.admob.AdmobInterstitialProvider;
import com.melravo.sdk.providers.facebook.FacebookInterstitialProvider;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceHelper;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.ogury.core.OguryError;

import org.junit.Test;

/** The adapters turn their network's error codes, as the SDK reports them, into AdErrors. */
public class AdapterErrorsTest extends ProviderTestBase {

    @Test
    public void networkErrorCodesMapToAdErrors() throws Exception {
        Pam.setPrivacyConsent(Pam.PrivacyConsent.NON_RESTRICTED);
        AdmobInterstitialProvider admob = (AdmobInterstitialProvider) provider(AdNetworkType.ADMOB, "am", "ca/1", AdType.INTERSTITIAL);
        // Codes 0, 1 and 3 map to INTERNAL_ERROR, INVALID_REQUEST and NO_FILL in that order, and
        // 99 falls through to UNKNOWN.
        for (int code : new int[]{0, 1, 3, 99}) {
            admob.onAdFailedToLoad(new LoadAdError() {
                public int getCode() {
                    return code;
                }
            });
        }
        expect("AdMob", "onFailedToLoad INTERNAL_ERROR", "onFailedToLoad INVALID_REQUEST", "onFailedToLoad NO_FILL", "onFailedToLoad UNKNOWN");

        FacebookInterstitialProvider fan = (FacebookInterstitialProvider) provider(AdNetworkType.FAN, "fb", "fb_1", AdType.INTERSTITIAL);
        // Codes 1000, 1002 and 2000 become NETWORK_ERROR, LOAD_TOO_FREQUENTLY and SERVER_ERROR,
        // and 3001 falls through to UNKNOWN.
        for (int code : new int[]{1000, 1002, 2000, 3001}) {
            fan.onError(null, new com.facebook.ads.AdError() {
                public int getErrorCode() {
                    return code;
                }
            });
        }
        expect("FAN", "onFailedToLoad NETWORK_ERROR", "onFailedToLoad LOAD_TOO_FREQUENTLY", "onFailedToLoad SERVER_ERROR", "onFailedToLoad UNKNOWN");

        FyberFullScreenAdProvider fyber = (FyberFullScreenAdProvider) provider(AdNetworkType.FYBER, "fy", "spot", AdType.REWARDED_VIDEO);
        // Fyber passes enum constants rather than ints. Each maps to its own AdError, for example
        // SPOT_DISABLED to DISABLED.
        for (InneractiveErrorCode code : new InneractiveErrorCode[]{CANCELLED, LOAD_TIMEOUT, SPOT_DISABLED, ERROR_CONFIGURATION_MISMATCH}) {
            fyber.onInneractiveFailedAdRequest(null, code);
        }
        expect("Fyber", "onFailedToLoad NETWORK_ERROR", "onFailedToLoad TIMEOUT", "onFailedToLoad DISABLED", "onFailedToLoad NOT_CONFIGURED");

        // The provider with unit id "is:rv:7" is loaded first. Its errors then arrive through the
        // shared IronSourceHelper under the id "7".
        provider(AdNetworkType.IRONSOURCE, "is", "is:rv:7", AdType.REWARDED_VIDEO).load(activity, null);
        expect("IronSource", "onLoaded");
        // Codes 509, 520, 508 and 510 map to NO_FILL, NETWORK_ERROR, INVALID_REQUEST and
        // INTERNAL_ERROR, and 999 to UNKNOWN.
        for (int code : new int[]{509, 520, 508, 510, 999}) {
            IronSourceHelper.getInstance().onRewardedVideoAdLoadFailed("7", new IronSourceError(code, "error"));
        }
        expect("IronSource", "onFailedToLoad NO_FILL", "onFailedToLoad NETWORK_ERROR", "onFailedToLoad INVALID_REQUEST",
                "onFailedToLoad INTERNAL_ERROR", "onFailedToLoad UNKNOWN");

        OguryFullScreenAdProvider ogury = (OguryFullScreenAdProvider) provider(AdNetworkType.OGURY, "og", "og-1", AdType.REWARDED_VIDEO);
        // Before a show, codes 0 and 2008 are load failures, while 2003 reports
        // onNoLongerAvailable instead of a failure.
        for (int code : new int[]{0, 2008, 2003}) {
            ogury.onAdError(oguryError(code));
        }
        expect("Ogury", "onFailedToLoad NETWORK_ERROR", "onFailedToLoad NO_FILL", "onNoLongerAvailable");
        // After showAd, both the show attempt and error 2001 end in onFailedToShow, first with
        // SHOW_FAILED and then with DISABLED.
        ogury.showAd(activity);
        ogury.onAdError(oguryError(2001));
        expect("Ogury showing", "optinVideo is null", "2001:null", "onFailedToShow SHOW_FAILED", "onFailedToShow DISABLED");
    }

    /**
     * Like the other fakes here, it overrides only the code getter.
     */
    private static OguryError oguryError(int code) {
        return new OguryError() {
            public int getErrorCode() {
                return code;
            }
        };
    }
}
