// Stand-in for the Fyber Marketplace SDK interface com.fyber.inneractive.sdk.external.InneractiveUnitController: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
  class AdDisplayError extends Exception {}
}
