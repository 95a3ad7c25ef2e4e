// Stand-in for the Fyber Marketplace SDK interface com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
  void onAdRewarded(InneractiveAdSpot spot);
}
