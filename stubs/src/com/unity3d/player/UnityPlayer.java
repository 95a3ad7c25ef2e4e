// Stand-in for the outside SDK class com.unity3d.player.UnityPlayer; it has only the members this project calls.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
  private static final List<String[]> SENT = new ArrayList<>();

  // Records {gameObject, method, message}.
  public static void UnitySendMessage(String gameObject, String method, String message) {
    // Only records the call here, while Unity delivers it to the named game object.
    SENT.add(new String[] {gameObject, method, message});
  }

  public static List<String[]> getSentMessages() {
    return SENT;
  }

  public void quit() {
  }
}
