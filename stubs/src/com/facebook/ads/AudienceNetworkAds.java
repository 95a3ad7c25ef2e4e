// Stand-in for the Audience Network SDK class com.facebook.ads.AudienceNetworkAds: only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
  public static InitSettingsBuilder buildInitSettings(Context context) {
    return new InitSettingsBuilder();
  }

  public interface InitListener {
    void onInitialized(InitResult result);
  }

  public static class InitResult {
    /**
     * The real result can report failure; this stub always reports success.
     */
    public boolean isSuccess() {
      return true;
    }

    public String getMessage() {
      return "initialized";
    }
  }

  public static class InitSettingsBuilder {
    private InitListener listener;

    public InitSettingsBuilder withInitListener(InitListener listener) {
      this.listener = listener;
      return this;
    }

    public void initialize() {
      InitListener l = listener;
      if (l != null) {
        new Handler(Looper.getMainLooper()).post(() -> l.onInitialized(new InitResult()));
      }
    }
  }
}
