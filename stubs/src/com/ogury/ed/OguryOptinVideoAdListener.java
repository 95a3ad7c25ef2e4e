// Stand-in for the Ogury SDK interface com.ogury.ed.OguryOptinVideoAdListener: only the members this project calls.
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryOptinVideoAdListener {
  void onAdLoaded();

  void onAdDisplayed();

  void onAdClicked();

  void onAdClosed();

  void onAdError(OguryError error);

  void onAdRewarded(OguryReward reward);
}
