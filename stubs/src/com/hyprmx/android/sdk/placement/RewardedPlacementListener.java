// Stand-in for the HyprMX SDK interface com.hyprmx.android.sdk.placement.RewardedPlacementListener: only the members this project calls.
package com.hyprmx.android.sdk.placement;

import com.hyprmx.android.sdk.core.HyprMXErrors;

public interface RewardedPlacementListener {
  void onAdAvailable(Placement placement);

  void onAdNotAvailable(Placement placement);

  void onAdExpired(Placement placement);

  void onAdStarted(Placement placement);

  void onAdRewarded(Placement placement, String rewardName, int rewardValue);

  void onAdClosed(Placement placement, boolean finished);

  void onAdDisplayError(Placement placement, HyprMXErrors error);
}
