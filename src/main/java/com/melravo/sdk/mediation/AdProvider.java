package com.melravo.sdk.mediation;

import android.content.Context;

/**
 * Wraps an ad provider interaction into a generic interface
 */
public interface AdProvider {

  void destroy();

  void load(Context context, String placementName);

  String getName();

  /**
   * Load and show outcomes arrive through this listener, not through return values.
   */
  void setListener(AdListener listener);

  void showAd(Context context);
}
