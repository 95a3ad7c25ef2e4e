// Stand-in for the outside SDK class com.braze.ui.inappmessage.listeners.IHtmlInAppMessageActionListener; it has only the members this project calls.
package com.braze.ui.inappmessage.listeners;

import android.os.Bundle;

import com.braze.models.inappmessage.IInAppMessage;

public interface IHtmlInAppMessageActionListener {
  void onCloseClicked(IInAppMessage inAppMessage, String url, Bundle queryBundle);

  boolean onCustomEventFired(IInAppMessage inAppMessage, String url, Bundle queryBundle);

  boolean onNewsfeedClicked(IInAppMessage inAppMessage, String url, Bundle queryBundle);

  boolean onOtherUrlAction(IInAppMessage inAppMessage, String url, Bundle queryBundle);
}
