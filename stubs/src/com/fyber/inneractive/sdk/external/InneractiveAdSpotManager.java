// Stand-in for the Fyber Marketplace SDK class com.fyber.inneractive.sdk.external.InneractiveAdSpotManager: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpotManager {
  private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

  public static InneractiveAdSpotManager get() {
    return INSTANCE;
  }

  public InneractiveAdSpot createSpot() {
    return new InneractiveAdSpot();
  }
}
