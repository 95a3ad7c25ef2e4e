// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColonyAppOptions: only the members this project calls.
package com.adcolony.sdk;

public class AdColonyAppOptions {
  public AdColonyAppOptions setUserID(String userId) {
    return this;
  }

  public AdColonyAppOptions setIsChildDirectedApp(boolean childDirected) {
    return this;
  }

  public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
    return this;
  }

  public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
    return this;
  }

  public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
    return this;
  }
}
