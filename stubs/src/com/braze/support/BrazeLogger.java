// Stand-in for the outside SDK class com.braze.support.BrazeLogger; it has only the members this project calls.
package com.braze.support;

import android.util.Log;

public class BrazeLogger {
  public static String getBrazeLogTag(Class<?> c) {
    return c.getSimpleName();
  }

  public static void w(String tag, String msg) {
    Log.w(tag, msg);
  }
}
