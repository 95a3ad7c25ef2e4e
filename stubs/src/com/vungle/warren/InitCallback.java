// Stand-in for the Vungle SDK interface com.vungle.warren.InitCallback: only the members this project calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
  void onSuccess();

  void onError(VungleException exception);

  void onAutoCacheAdAvailable(String placementId);
}
