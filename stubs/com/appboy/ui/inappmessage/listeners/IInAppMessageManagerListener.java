// Stand-in for the Braze (Appboy) SDK's in-app message listener interface, which no registry serves.
package com.appboy.ui.inappmessage.listeners;

import android.view.View;
import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;

public interface IInAppMessageManagerListener {
  /** True: the app takes the message and Braze does not show it. */
  boolean onInAppMessageReceived(IInAppMessage inAppMessage);

  InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage);

  /** True: the click is handled by the app. */
  boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser);

  boolean onInAppMessageButtonClicked(IInAppMessage inAppMessage, MessageButton button,
      InAppMessageCloser inAppMessageCloser);

  void onInAppMessageDismissed(IInAppMessage inAppMessage);

  void beforeInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage);

  void afterInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage);

  void beforeInAppMessageViewClosed(View inAppMessageView, IInAppMessage inAppMessage);

  void afterInAppMessageViewClosed(IInAppMessage inAppMessage);
}
