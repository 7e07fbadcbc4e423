// Stand-in for the Tapjoy SDK's placement, which no registry serves: a content request succeeds with
// no content available (there is no ad server), so content is never ready and nothing is shown.
package com.tapjoy;

public class TJPlacement {
  private final String mName;
  private final TJPlacementListener mListener;

  TJPlacement(String name, TJPlacementListener listener) {
    mName = name;
    mListener = listener;
  }

  public String getName() {
    return mName;
  }

  /** Answers the request: a failure if Tapjoy is not connected, else success without content. */
  public void requestContent() {
    if (mListener == null) {
      return;
    }
    if (!Tapjoy.isConnected()) {
      mListener.onRequestFailure(this, new TJError(-1, "SDK not connected"));
    } else {
      mListener.onRequestSuccess(this);
    }
  }

  public boolean isContentReady() {
    return false;
  }

  /** Content is never ready in the stand-in, so there is nothing to show. */
  public void showContent() {}
}
