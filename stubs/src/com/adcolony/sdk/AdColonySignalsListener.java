// Stand-in for the AdColony SDK class com.adcolony.sdk.AdColonySignalsListener: only the members this project calls.
package com.adcolony.sdk;

public abstract class AdColonySignalsListener {
  public abstract void onSuccess(String signals);

  public void onFailure() {}
}
