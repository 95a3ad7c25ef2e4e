// Stand-in for the HyprMX SDK enum com.hyprmx.android.sdk.core.HyprMXErrors: only the members this project calls.
package com.hyprmx.android.sdk.core;

public enum HyprMXErrors {}
