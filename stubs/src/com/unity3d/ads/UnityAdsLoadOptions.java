// Stand-in for the Unity Ads SDK class com.unity3d.ads.UnityAdsLoadOptions: only the members this project calls.
package com.unity3d.ads;

/**
 * Both setters discard their values here, while the SDK keeps them.
 */
public class UnityAdsLoadOptions {
  public void setAdMarkup(String adMarkup) {}

  public void setObjectId(String objectId) {}
}
