// Stand-in for the outside SDK class com.braze.ui.inappmessage.InAppMessageOperation; it has only the members this project calls.
package com.braze.ui.inappmessage;

// The game picks a value by ordinal.
public enum InAppMessageOperation {
  DISPLAY_NOW,
  DISPLAY_LATER,
  DISCARD
}
