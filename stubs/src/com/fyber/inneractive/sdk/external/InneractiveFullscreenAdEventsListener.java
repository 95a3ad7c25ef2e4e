// Stand-in for the Fyber Marketplace SDK interface com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListener {
  void onAdImpression(InneractiveAdSpot spot);

  void onAdClicked(InneractiveAdSpot spot);

  void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);

  void onAdWillOpenExternalApp(InneractiveAdSpot spot);

  void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error);

  void onAdDismissed(InneractiveAdSpot spot);
}
