// Stand-in for the Braze (Appboy) SDK's in-app display decision, which no registry serves.
package com.appboy.ui.inappmessage;

public enum InAppMessageOperation {
  DISPLAY_NOW,
  DISPLAY_LATER,
  DISCARD
}
