// Stand-in for the Ogury SDK class com.ogury.cm.OguryChoiceManagerExternal: only the members this project calls.
package com.ogury.cm;

public class OguryChoiceManagerExternal {
  public static void setConsent(boolean consent, String consentFramework) {}
}
