// Stand-in for the outside SDK class com.braze.ui.BrazeDeeplinkHandler; it has only the members this project calls.
package com.braze.ui;

import android.content.Context;

import com.braze.ui.actions.UriAction;

public class BrazeDeeplinkHandler {
  private static BrazeDeeplinkHandler handler;

  public static void setBrazeDeeplinkHandler(BrazeDeeplinkHandler h) {
    handler = h;
  }

  public static BrazeDeeplinkHandler getBrazeDeeplinkHandler() {
    return handler;
  }

  public void gotoUri(Context context, UriAction uriAction) {
    uriAction.execute(context);
  }
}
