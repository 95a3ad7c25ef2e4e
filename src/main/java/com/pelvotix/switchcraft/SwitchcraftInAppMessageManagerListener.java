/*
 * Controls Braze in-app message display and clicks for a Unity game. beforeInAppMessageDisplayed
 * returns whatever operation was last chosen through setInAppMessageDisplayAction, and it starts
 * as DISPLAY_LATER. Clicks and button clicks close the message and return true. Dismissals are
 * logged along with their extras. Once setEnableListener has been called, display, click, button
 * and dismiss events are also forwarded to the Unity GameObject "BrazeInternalComponent" as JSON
 * strings.
 */
package com.pelvotix.switchcraft;

import android.view.View;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.models.inappmessage.MessageButton;
import com.braze.support.BrazeLogger;
import com.braze.ui.inappmessage.InAppMessageCloser;
import com.braze.ui.inappmessage.InAppMessageOperation;
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;

public class SwitchcraftInAppMessageManagerListener implements IInAppMessageManagerListener {
    private static final String TAG = BrazeLogger.getBrazeLogTag(SwitchcraftInAppMessageManagerListener.class);

    /**
     * The default DISPLAY_LATER holds messages back until Unity picks an operation.
     */
    private InAppMessageOperation operation = InAppMessageOperation.DISPLAY_LATER;

    private boolean enableListener = false;

    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage iInAppMessage) {
        // The operation is returned whether or not the listener is enabled; enabling it only adds
        // the notice to Unity.
        if (enableListener) {
            BrazeLogger.w(TAG, "SC:beforeInAppMessageDisplayed. returns:" + operation.toString());
            sendToBrazeInternalComponent("beforeInAppMessageDisplayed", iInAppMessage.forJsonPut().toString());
        }
        return operation;
    }

    @Override
    public void afterInAppMessageViewOpened(View view, IInAppMessage iInAppMessage) {
        BrazeLogger.w(TAG, "afterInAppMessageViewOpened");
    }

    @Override
    public void beforeInAppMessageViewClosed(View view, IInAppMessage iInAppMessage) {
        BrazeLogger.w(TAG, "beforeInAppMessageViewClosed");
    }

    @Override
    public void afterInAppMessageViewClosed(IInAppMessage iInAppMessage) {
        BrazeLogger.w(TAG, "afterInAppMessageViewClosed");
    }

    @Override
    public boolean onInAppMessageClicked(IInAppMessage iInAppMessage, InAppMessageCloser inAppMessageCloser) {
        BrazeLogger.w(TAG, "The click was ignored.");
        if (enableListener) {
            sendToBrazeInternalComponent("onInAppMessageClicked", iInAppMessage.forJsonPut().toString());
        }
        // The message is closed and true is returned, so the click is treated as handled and Braze
        // performs no click action of its own.
        inAppMessageCloser.close(true);
        return true;
    }

    @Override
    public boolean onInAppMessageButtonClicked(IInAppMessage iInAppMessage, MessageButton messageButton, InAppMessageCloser inAppMessageCloser) {
        BrazeLogger.w(TAG, "The button click was ignored.");
        if (enableListener) {
            // Unity receives a two-element array: the message JSON first, then the button JSON.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(iInAppMessage.forJsonPut());
            jsonArray.put(messageButton.forJsonPut());
            sendToBrazeInternalComponent("onInAppMessageButtonClicked", jsonArray.toString());
        }
        inAppMessageCloser.close(true);
        return true;
    }

    @Override
    public void onInAppMessageDismissed(IInAppMessage iInAppMessage) {
        // A message whose extras are null or empty takes the shorter log line in the else branch.
        if (iInAppMessage.getExtras() != null && !iInAppMessage.getExtras().isEmpty()) {
            Map<String, String> extras = iInAppMessage.getExtras();
            StringBuilder sb = new StringBuilder("Dismissed in-app message with extras payload containing [");

            // Example: extras {a=1} produce "...containing [ 'a = 1']", with each pair prefixed by
            // a space and wrapped in single quotes.
            for (String key : extras.keySet()) {
                sb.append(" '");
                sb.append(key);
                sb.append(" = ");
                sb.append(extras.get(key));
                sb.append('\'');
            }

            sb.append(']');
            BrazeLogger.w(TAG, sb.toString());
        } else {
            BrazeLogger.w(TAG, "The in-app message was dismissed.");
        }
        // The Unity notice is sent whether or not extras were present.
        if (enableListener) {
            sendToBrazeInternalComponent("onInAppMessageDismissed", iInAppMessage.forJsonPut().toString());
        }
    }

    @Override
    public void beforeInAppMessageViewOpened(View view, IInAppMessage iInAppMessage) {
        BrazeLogger.w(TAG, "beforeInAppMessageViewOpened");
    }

    public void setEnableListener() {
        enableListener = true;
    }

    /**
     * The int is used as an ordinal into InAppMessageOperation.values(): 0 selects the first
     * declared constant. A negative value or one past the last constant throws
     * ArrayIndexOutOfBoundsException and leaves the operation unchanged.
     */
    public void setInAppMessageDisplayAction(int action) {
        operation = InAppMessageOperation.values()[action];
        BrazeLogger.w(TAG, "SC:setInAppMessageDisplayAction:" + operation.toString());
    }

    private void sendToBrazeInternalComponent(String methodName, String content) {
        UnityPlayer.UnitySendMessage("BrazeInternalComponent", methodName, content);
    }
}
