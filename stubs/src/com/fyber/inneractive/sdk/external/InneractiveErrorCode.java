// Stand-in for the Fyber Marketplace SDK enum com.fyber.inneractive.sdk.external.InneractiveErrorCode: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
  CANCELLED,
  CONNECTION_ERROR,
  CONNECTION_TIMEOUT,
  SERVER_INTERNAL_ERROR,
  LOAD_TIMEOUT,
  NO_FILL,
  SERVER_INVALID_RESPONSE,
  SPOT_DISABLED,
  ERROR_CONFIGURATION_NO_SUCH_SPOT,
  ERROR_CONFIGURATION_MISMATCH
}
