// Stand-in for the Audience Network SDK class com.facebook.ads.BuildConfig: only the members this project calls.
package com.facebook.ads;

public final class BuildConfig {
  public static final String VERSION_NAME = "6.11.0";
}
