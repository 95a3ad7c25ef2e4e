/*
 * Replaces Braze's deep link handling for URIs that contain both "switchcraft" and "deep_link".
 * Those URIs are run through an action whose open step only logs a warning, so no view is opened
 * for them. Every other URI goes to Braze's default handler.
 */
package com.pelvotix.switchcraft;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.braze.support.BrazeLogger;
import com.braze.ui.BrazeDeeplinkHandler;
import com.braze.ui.actions.UriAction;

public class SwitchcraftBrazeDeeplinkHandler extends BrazeDeeplinkHandler {
    private static final String TAG = BrazeLogger.getBrazeLogTag(SwitchcraftBrazeDeeplinkHandler.class);

    @Override
    public void gotoUri(Context context, UriAction uriAction) {
        String uri = uriAction.getUri().toString();

        if (!TextUtils.isEmpty(uri) && uri.contains("switchcraft") && uri.contains("deep_link")) {
            uriAction.setUseWebView(false);
            // CUSTOM HANDLER
            new CustomUriAction(uriAction).execute(context);
            return;
        }
        super.gotoUri(context, uriAction);

    }

    /**
     * Only openUriWithActionView is overridden, and it just logs the URI, so opening through it
     * launches nothing.
     */
    public static class CustomUriAction extends UriAction {
        public CustomUriAction(UriAction action) {
            super(action);
        }

        @Override
        protected void openUriWithActionView(Context context, Uri uri, Bundle extras) {
            BrazeLogger.w(TAG, "SwitchcraftBrazeDeeplinkHandler: Custom Open for deep link " + uri + ".");
        }
    }
}
