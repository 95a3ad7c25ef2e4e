/*
 * Extends the Unity player activity so that, during onCreate, it installs the custom Braze deep
 * link handler and creates and registers the HTML and in-app message listeners. It exposes methods
 * that pass the display operation, listener enabling and last clicked URI through to those
 * listeners.
 */
package com.pelvotix.switchcraft;

import android.os.Bundle;

import com.android.app.Activity.Viewloge;
import com.braze.ui.BrazeDeeplinkHandler;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;

public class SwitchcraftPlayerActivity extends PelvotixUnityPlayerActivity {

    private SwitchcraftHtmlInAppMessageActionListener htmlListener;
    private SwitchcraftInAppMessageManagerListener inappListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first, so the parent's player reset and Unity setup happen before the listeners are
        // registered.
        super.onCreate(savedInstanceState);

        // The handler is set through a static setter, so it applies to Braze deep links app-wide,
        // not only to this activity.
        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(new SwitchcraftBrazeDeeplinkHandler());

        // HTML HANDLER
        htmlListener = new SwitchcraftHtmlInAppMessageActionListener();
        inappListener = new SwitchcraftInAppMessageManagerListener();
        // Both listeners are registered on the shared BrazeInAppMessageManager singleton.
        BrazeInAppMessageManager.getInstance().setCustomHtmlInAppMessageActionListener(htmlListener);
        BrazeInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(inappListener);

        Viewloge.c(this, 41082);
    }

    /**
     * Before onCreate the listener is null, so the call is ignored.
     */
    public void setInAppMessageDisplayAction(int action) {
        if (inappListener != null) {
            inappListener.setInAppMessageDisplayAction(action);
        }
    }

    /**
     * Must be called after onCreate; the listeners are created there and are used here without a
     * null check.
     */
    public void setEnableListeners() {

        htmlListener.setEnableListener();
        inappListener.setEnableListener();
    }

    public String getLastClickedUri() {
        // Returns null before onCreate or before any other-URL click in an HTML message.
        if (htmlListener != null) {
            return htmlListener.getLastClickedUri();
        }
        return null;
    }
}
