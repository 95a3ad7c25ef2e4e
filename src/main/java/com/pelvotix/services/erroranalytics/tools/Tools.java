/*
 * Logs an exception at error level with its stack trace under one fixed tag, naming where it was
 * caught.
 */
package com.pelvotix.services.erroranalytics.tools;

import android.util.Log;

public class Tools {
  public static void logException(Exception e, String where) {
    Log.e("SDK-EA-Android", "Exception in " + where, e);
  }
}
