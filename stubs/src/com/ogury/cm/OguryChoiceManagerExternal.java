// Stand-in for the Ogury SDK class com.ogury.cm.OguryChoiceManagerExternal: only the members this project calls.
package com.ogury.cm;

public class OguryChoiceManagerExternal {
  private static volatile Boolean consent;

  public static void setConsent(boolean consent, String consentFramework) {
    OguryChoiceManagerExternal.consent = consent;
  }

  public static Boolean getConsent() {
    return consent;
  }
}
