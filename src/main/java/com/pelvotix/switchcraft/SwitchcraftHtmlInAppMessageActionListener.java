/*
 * Handles clicks in Braze HTML in-app messages. Every handled action hides the current message and
 * returns true. Other-URL clicks are always stored in lastClickedUri, and once setEnableListener
 * has been called they are also forwarded to Unity through UnitySendMessage.
 */
package com.pelvotix.switchcraft;

import android.os.Bundle;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.support.BrazeLogger;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.braze.ui.inappmessage.listeners.IHtmlInAppMessageActionListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class SwitchcraftHtmlInAppMessageActionListener implements IHtmlInAppMessageActionListener {

    private static final String TAG = BrazeLogger.getBrazeLogTag(SwitchcraftHtmlInAppMessageActionListener.class);

    /**
     * Starts false and can only be set to true; nothing here turns it back off.
     */
    private boolean enableListener = false;
    /**
     * Holds the most recent other-URL click, and stays null until the first one.
     */
    private String lastClickedUri = null;


    @Override
    public void onCloseClicked(IInAppMessage iInAppMessage, String s, Bundle bundle) {
        BrazeLogger.w(TAG, "HTML In App Message closed");
        BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(false);
    }

    @Override
    public boolean onCustomEventFired(IInAppMessage iInAppMessage, String s, Bundle bundle) {
        // Returning true with no other work marks the custom event as handled, so it is
        // effectively ignored.
        return true;
    }

    @Override
    public boolean onNewsfeedClicked(IInAppMessage iInAppMessage, String s, Bundle bundle) {
        BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(false);
        return true;
    }

    @Override
    public boolean onOtherUrlAction(IInAppMessage iInAppMessage, String lastClickedUri, Bundle bundle) {
        BrazeLogger.w(TAG, "Custom url pressed: " + lastClickedUri);
        // The URI is stored before the enable check, so getLastClickedUri works even when
        // forwarding to Unity is off.
        this.lastClickedUri = lastClickedUri;
        if (enableListener) {
            BrazeLogger.w(TAG, "Sending to listener: " + lastClickedUri);
            // The Unity side receives a two-element array: the message as JSON at index 0 and the
            // clicked URI at index 1.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(iInAppMessage.forJsonPut());
            jsonArray.put(lastClickedUri);
            sendToBrazeInternalComponent("onInAppMessageHTMLClicked", jsonArray.toString());
        }
        BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(false);
        return true;
    }

    public void setEnableListener() {
        enableListener = true;
    }

    private void sendToBrazeInternalComponent(String methodName, String content) {
        // Unity's UnitySendMessage calls the named method on the GameObject
        // "BrazeInternalComponent" with the string as its argument.
        UnityPlayer.UnitySendMessage("BrazeInternalComponent", methodName, content);
    }

    public String getLastClickedUri() {
        return lastClickedUri;
    }
}
