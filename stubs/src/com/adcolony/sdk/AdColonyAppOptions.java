// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColonyAppOptions: only the members this project calls.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
  private final Map<String, String> consentStrings = new HashMap<>();
  private boolean childDirected;

  /**
   * This stub drops the user ID, while the real options object keeps it.
   */
  public AdColonyAppOptions setUserID(String userId) {
    return this;
  }

  public AdColonyAppOptions setIsChildDirectedApp(boolean childDirected) {
    this.childDirected = childDirected;
    return this;
  }

  public boolean getIsChildDirectedApp() {
    return childDirected;
  }

  /**
   * Test mode and privacy-framework flags are ignored here, while the real options store them.
   */
  public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
    return this;
  }

  public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
    return this;
  }

  public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
    consentStrings.put(framework, consent);
    return this;
  }

  public String getPrivacyConsentString(String framework) {
    return consentStrings.get(framework);
  }
}
