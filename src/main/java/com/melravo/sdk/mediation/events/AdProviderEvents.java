/*
 * Lists the lifecycle events an ad provider raises, which AdProviderEventReporter turns into
 * analytics events and listener calls, plus setListener to attach the app's AdListener.
 */
package com.melravo.sdk.mediation.events;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.Reward;

public interface AdProviderEvents
{
    void onLoadRequested();
    void onLoadFailed(String reason);
    void onLoadFailedWithError(String reason, AdError error);
    void onShowFailedWithError(String reason, AdError error);
    void onShowRequested();
    void onShowFailed(String reason);
    void onLoaded();
    void onShown();
    void onClicked();
    void onClosed();
    void onImpression();
    void onNoLongerAvailable();
    void onOpened();
    void onRewardedVideoCompleted();

    void onRewardedVideoCompleted(Reward reward);

    void setListener(AdListener listener);
}
