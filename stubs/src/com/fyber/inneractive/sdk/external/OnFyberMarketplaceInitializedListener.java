// Stand-in for the Fyber Marketplace SDK interface com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
  void onFyberMarketplaceInitialized(FyberInitStatus status);

  enum FyberInitStatus {
    SUCCESSFULLY
  }
}
