// Stand-in for the HyprMX SDK interface com.hyprmx.android.sdk.core.HyprMXIf: only the members this project calls.
package com.hyprmx.android.sdk.core;

public interface HyprMXIf {
  interface HyprMXInitializationListener {
    void initializationComplete();

    void initializationFailed();
  }
}
