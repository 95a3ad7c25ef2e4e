// Stand-in for the outside SDK class com.braze.ui.inappmessage.BrazeInAppMessageManager; it has only the members this project calls.
package com.braze.ui.inappmessage;

import com.braze.ui.inappmessage.listeners.IHtmlInAppMessageActionListener;
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener;

public class BrazeInAppMessageManager {
  private static final BrazeInAppMessageManager INSTANCE = new BrazeInAppMessageManager();

  private IHtmlInAppMessageActionListener htmlListener;
  private IInAppMessageManagerListener managerListener;

  private BrazeInAppMessageManager() {
  }

  public static BrazeInAppMessageManager getInstance() {
    return INSTANCE;
  }

  // Nothing is displayed by the stand-in, so there is nothing to hide.
  public void hideCurrentlyDisplayingInAppMessage(boolean animate) {
  }

  public void setCustomHtmlInAppMessageActionListener(IHtmlInAppMessageActionListener listener) {
    htmlListener = listener;
  }

  public IHtmlInAppMessageActionListener getCustomHtmlInAppMessageActionListener() {
    return htmlListener;
  }

  public void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
    managerListener = listener;
  }

  public IInAppMessageManagerListener getCustomInAppMessageManagerListener() {
    return managerListener;
  }
}
