// Stand-in for the Braze (Appboy) SDK's in-app message closer, which no registry serves. Braze
// removes the message's view here; the stand-in draws no in-app message views, so closing has no
// view to remove.
package com.appboy.ui.inappmessage;

public class InAppMessageCloser {
  public void close(boolean animate) {}
}
