// Stand-in for the Vungle SDK class com.vungle.warren.VungleSettings: only the members this project calls.
package com.vungle.warren;

public class VungleSettings {
  public static class Builder {
    public VungleSettings build() {
      return new VungleSettings();
    }
  }
}
