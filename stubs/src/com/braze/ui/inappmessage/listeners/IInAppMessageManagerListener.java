// Stand-in for the outside SDK class com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener; it has only the members this project calls.
package com.braze.ui.inappmessage.listeners;

import android.view.View;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.models.inappmessage.MessageButton;
import com.braze.ui.inappmessage.InAppMessageCloser;
import com.braze.ui.inappmessage.InAppMessageOperation;

public interface IInAppMessageManagerListener {
  InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage);

  void beforeInAppMessageViewOpened(View view, IInAppMessage inAppMessage);

  void afterInAppMessageViewOpened(View view, IInAppMessage inAppMessage);

  void beforeInAppMessageViewClosed(View view, IInAppMessage inAppMessage);

  void afterInAppMessageViewClosed(IInAppMessage inAppMessage);

  boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser closer);

  boolean onInAppMessageButtonClicked(IInAppMessage inAppMessage, MessageButton button, InAppMessageCloser closer);

  void onInAppMessageDismissed(IInAppMessage inAppMessage);
}
