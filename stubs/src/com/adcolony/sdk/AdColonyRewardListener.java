// Stand-in for the AdColony SDK interface com.adcolony.sdk.AdColonyRewardListener: only the members this project calls.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
  void onReward(AdColonyReward reward);
}
