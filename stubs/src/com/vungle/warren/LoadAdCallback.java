// Stand-in for the Vungle SDK interface com.vungle.warren.LoadAdCallback: only the members this project calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
  void onAdLoad(String placementId);

  void onError(String placementId, VungleException exception);
}
