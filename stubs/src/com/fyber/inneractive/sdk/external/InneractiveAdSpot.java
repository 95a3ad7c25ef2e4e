// Stand-in for the Fyber Marketplace SDK class com.fyber.inneractive.sdk.external.InneractiveAdSpot: only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

public class InneractiveAdSpot {
  private InneractiveFullscreenUnitController controller;
  private RequestListener requestListener;
  boolean ready;

  InneractiveAdSpot() {}

  public void addUnitController(InneractiveFullscreenUnitController controller) {
    this.controller = controller;
    controller.spot = this;
  }

  public void setRequestListener(RequestListener listener) {
    requestListener = listener;
  }

  /**
   * Always succeeds on the main thread and never calls the failure callback, unlike the real Fyber
   * SDK, which can report no fill.
   */
  public void requestAd(InneractiveAdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (requestListener != null) {
        ready = true;
        requestListener.onInneractiveSuccessfulAdRequest(this);
      }
    });
  }

  /** A destroyed spot is no longer ready and answers no pending request. */
  public void destroy() {
    ready = false;
    requestListener = null;
  }

  public boolean isReady() {
    return ready;
  }

  public InneractiveUnitController getSelectedUnitController() {
    return controller;
  }

  public interface RequestListener {
    void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

    void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
  }
}
