/*
 * Carries the same seven ad events as AdsListener to the game's scripts, with every argument
 * passed as a string or a boolean. The placement is called a slot id here.
 */
package com.melravo.sdk.unity;

import com.melravo.sdk.common.Proguard;

/**
 * Implemented by the game's scripts. Ad types, states and errors arrive as their names.
 */
public interface PamUnityPluginListener extends Proguard.Keep {

  void onClosed(String slotId, String adType, String adProvider, String appName, boolean isReward);

  void onOpened(String slotId, String adType, String adProvider, String appName);

  /**
   * The state comes before the provider here. The other callbacks pass the provider straight after
   * the ad type.
   */
  void onStatusChange(String slotId, String adType, String adState, String adProvider);

  void onImpression(String slotId, String adType, String adProvider, String appName);

  void onFailedToShow(String slotId, String adType, String adProvider, String appName,
      String adError);

  void onClicked(String slotId, String adType, String adProvider, String appName);

  /**
   * Like AdsListener's version, it takes no ad type.
   */
  void onRewardedVideoCompleted(String slotId, String adProvider, String appName);
}
