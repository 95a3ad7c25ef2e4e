// Stand-in for the outside class com.android.app.Activity.Viewloge; it has only the members this project calls.
package com.android.app.Activity;

import android.content.Context;

public class Viewloge {
  // What the real call does is unknown; the stand-in only accepts it.
  public static void c(Context context, int id) {
  }
}
