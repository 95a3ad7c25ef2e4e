// Stand-in for the Fyber Marketplace SDK class com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController: only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InneractiveFullscreenUnitController implements InneractiveUnitController {
  InneractiveAdSpot spot;
  private InneractiveFullScreenAdRewardedListener rewardedListener;
  private InneractiveFullscreenAdEventsListener eventsListener;

  public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
    rewardedListener = listener;
  }

  public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
    eventsListener = listener;
  }

  /**
   * Shows no UI; it posts impression, reward and dismissal back to back, where the real SDK waits
   * on the user.
   */
  public void show(Activity activity) {
    InneractiveAdSpot s = spot;
    s.ready = false;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (eventsListener != null) {
        eventsListener.onAdImpression(s);
      }
      if (rewardedListener != null) {
        rewardedListener.onAdRewarded(s);
      }
      if (eventsListener != null) {
        eventsListener.onAdDismissed(s);
      }
    });
  }
}
