// Stand-in for the Vungle SDK class com.vungle.warren.BuildConfig: only the members this project calls.
package com.vungle.warren;

public final class BuildConfig {
  public static final String VERSION_NAME = "6.12.0";
}
