// Stand-in for the Unity Ads SDK class com.unity3d.ads.UnityAdsShowOptions: only the members this project calls.
package com.unity3d.ads;

public class UnityAdsShowOptions {
  /**
   * Discards the id here, while the SDK keeps it.
   */
  public void setObjectId(String objectId) {}
}
