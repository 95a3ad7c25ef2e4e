// Stand-in for the HyprMX SDK class com.hyprmx.android.sdk.core.HyprMX: only the members this project calls.
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

public class HyprMX {
  public static final HyprMX INSTANCE = new HyprMX();

  private volatile HyprMXState state;
  private volatile ConsentStatus consentStatus;

  private HyprMX() {}

  /**
   * Always completes on the main thread and ignores the ids and ad tracking; the real SDK can call
   * initializationFailed.
   */
  public void initialize(Context context, String distributorId, String userId, ConsentStatus consentStatus,
      boolean limitAdTracking, HyprMXIf.HyprMXInitializationListener listener) {
    this.consentStatus = consentStatus;
    state = HyprMXState.INITIALIZATION_COMPLETE;
    new Handler(Looper.getMainLooper()).post(listener::initializationComplete);
  }

  public ConsentStatus getConsentStatus() {
    return consentStatus;
  }

  public HyprMXState getInitializationState() {
    return state;
  }

  public Placement getPlacement(String placementName) {
    return new Placement(placementName);
  }
}
