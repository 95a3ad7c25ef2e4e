/*
 * Adds reward and failure hooks to AdColony's interstitial listener for the provider's request
 * callback.
 */
package com.melravo.sdk.providers.adcolony;

import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;

abstract class AdColonyAdCallback extends AdColonyInterstitialListener {

    abstract void onRewardReceived(AdColonyReward reward);

    abstract void onFailure(String error);

}
