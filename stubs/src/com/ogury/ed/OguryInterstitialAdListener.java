// Stand-in for the Ogury SDK interface com.ogury.ed.OguryInterstitialAdListener: only the members this project calls.
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryInterstitialAdListener {
  void onAdLoaded();

  void onAdDisplayed();

  void onAdClicked();

  void onAdClosed();

  void onAdError(OguryError error);
}
