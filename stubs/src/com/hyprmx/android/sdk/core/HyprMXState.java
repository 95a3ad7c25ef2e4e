// Stand-in for the HyprMX SDK enum com.hyprmx.android.sdk.core.HyprMXState: only the members this project calls.
package com.hyprmx.android.sdk.core;

public enum HyprMXState {
  INITIALIZATION_COMPLETE,
  INITIALIZATION_FAILED
}
