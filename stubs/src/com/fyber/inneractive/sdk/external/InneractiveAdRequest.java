// Stand-in for the Fyber Marketplace SDK class com.fyber.inneractive.sdk.external.InneractiveAdRequest: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
  /**
   * Ignores the spot id, which the real request keeps.
   */
  public InneractiveAdRequest(String spotId) {}
}
