// Stand-in for the outside SDK class com.braze.ui.inappmessage.InAppMessageCloser; it has only the members this project calls.
package com.braze.ui.inappmessage;

public class InAppMessageCloser {
  // Nothing is displayed by the stand-in, so there is nothing to close.
  public void close(boolean animate) {
  }
}
