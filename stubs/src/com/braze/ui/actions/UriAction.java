// Stand-in for the outside SDK class com.braze.ui.actions.UriAction; it has only the members this project calls.
package com.braze.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UriAction {
  private final Uri uri;
  private final Bundle extras;
  private boolean useWebView;

  // Not called by the project; lets a run create an action to hand to a handler.
  public UriAction(Uri uri, Bundle extras) {
    this.uri = uri;
    this.extras = extras;
  }

  public UriAction(UriAction action) {
    this(action.uri, action.extras);
    useWebView = action.useWebView;
  }

  public Uri getUri() {
    return uri;
  }

  public void setUseWebView(boolean useWebView) {
    this.useWebView = useWebView;
  }

  public boolean getUseWebView() {
    return useWebView;
  }

  /**
   * The real action can open a web view when useWebView is set; this stub always sends a plain
   * ACTION_VIEW intent and ignores that flag.
   */
  public void execute(Context context) {
    openUriWithActionView(context, uri, extras);
  }

  protected void openUriWithActionView(Context context, Uri uri, Bundle extras) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (extras != null) {
      intent.putExtras(extras);
    }
    context.startActivity(intent);
  }
}
