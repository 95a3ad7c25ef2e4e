/*
 * Scripted provider for tests whose behaviour is chosen by the string passed as the AdConfig app
 * id. load reports success, expiry, no fill or nothing at all according to that mode, and showAd
 * plays a full open, impression, reward and close sequence only in FILL mode. All callbacks are
 * posted to the UI thread, some after a delay.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.config.AdConfig;

public class TestAdProvider implements AdProvider {

  /**
   * One of FILL, FILL_FAIL_SHOW, FILL_EXPIRE, HANG or NO_FILL; any other string makes load do
   * nothing.
   */
  private String fillMode;
  private AdListener listener;

  public TestAdProvider(AdConfig adConfig) {
    fillMode = adConfig.appId;
  }

  @Override
  public void destroy() {

  }

  @Override
  public String getName() {
    return "MockProvider";
  }

  @Override
  public void load(Context context, String placementName) {
    switch (fillMode) {
      case "FILL":
      case "FILL_FAIL_SHOW":
      case "FILL_EXPIRE":
        AndroidUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onLoaded("TestAdProvider");
          }
        });

        // FILL_EXPIRE loads and then, after a delay of 1000, reports the ad as no longer
        // available.
        if (fillMode.equals("FILL_EXPIRE")) {
          AndroidUtils.runOnUiThreadDelayed(1000, new Runnable() {
            @Override
            public void run() {
              listener.onNoLongerAvailable();
            }
          });
        }
        break;
      // HANG leaves the load without any callback.
      case "HANG":
        break;
      case "NO_FILL":
        AndroidUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onFailedToLoad(AdError.NO_FILL);
          }
        });
        break;
    }
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  @Override
  public void showAd(Context context) {
    // Only FILL shows; FILL_FAIL_SHOW and every other mode report SHOW_FAILED.
    if (fillMode.equals("FILL")) {
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onOpened();
          listener.onImpression();
        }
      });

      // Delays of 1000 and 1200 put the reward completion before the close; the reward passed is
      // null.
      AndroidUtils.runOnUiThreadDelayed(1000, new Runnable() {
        @Override
        public void run() {
          listener.onRewardedVideoCompleted(null);
        }
      });

      AndroidUtils.runOnUiThreadDelayed(1200, new Runnable() {
        @Override
        public void run() {
          listener.onClosed();
        }
      });
    } else {
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onFailedToShow(AdError.SHOW_FAILED);
        }
      });
    }
  }
}
