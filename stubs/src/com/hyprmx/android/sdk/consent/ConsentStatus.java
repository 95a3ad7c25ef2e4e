// Stand-in for the HyprMX SDK enum com.hyprmx.android.sdk.consent.ConsentStatus: only the members this project calls.
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus {
  CONSENT_STATUS_UNKNOWN,
  CONSENT_GIVEN,
  CONSENT_DECLINED
}
