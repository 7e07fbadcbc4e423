/*
 * Braze in-app message listener that shows every message at once and turns clicks on the message
 * or its buttons into deep links. A link is followed only when the current activity is a
 * NavigationActivity. Every click closes the message and is reported to Braze as handled, whether
 * or not a link was followed.
 */
package com.tornerex.push

import android.net.Uri
import android.view.View

import com.appboy.models.IInAppMessage
import com.appboy.models.MessageButton
import com.appboy.ui.inappmessage.InAppMessageCloser
import com.appboy.ui.inappmessage.InAppMessageOperation
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener
import com.tornerex.THApplication
import com.tornerex.features.home.NavigationActivity

/**
 * Handles In App Messaging events from Braze.
 *
 * @see IInAppMessageManagerListener
 */
class THInAppMessageManagerListener : IInAppMessageManagerListener {
    override fun beforeInAppMessageDisplayed(inAppMessage: IInAppMessage?): InAppMessageOperation {
        return InAppMessageOperation.DISPLAY_NOW
    }

    override fun onInAppMessageButtonClicked(
            inAppMessage: IInAppMessage?,
            messageButton: MessageButton?,
            inAppMessageCloser: InAppMessageCloser?
    ): Boolean = handleClickUri(messageButton?.uri, inAppMessageCloser)

    override fun onInAppMessageClicked(
            inAppMessage: IInAppMessage?,
            inAppMessageCloser: InAppMessageCloser?
    ): Boolean = handleClickUri(inAppMessage?.uri, inAppMessageCloser)

    /**
     * A null uri, or any other current activity, skips navigation, but the message is still closed
     * and true is still returned, so the click counts as handled either way.
     */
    private fun handleClickUri(uri: Uri?, closer: InAppMessageCloser?): Boolean {
        uri?.apply {
            THApplication.getCurrentActivity().apply {
                when (this) {
                    is NavigationActivity -> onDeepLink(uri)
                }
            }
        }
        closer?.close(true)
        return true
    }

    override fun afterInAppMessageViewOpened(v: View?, inAppMessage: IInAppMessage?) {}
    override fun beforeInAppMessageViewOpened(v: View?, inAppMessage: IInAppMessage?) {}
    override fun beforeInAppMessageViewClosed(v: View?, inAppMessage: IInAppMessage?) {}
    override fun afterInAppMessageViewClosed(inAppMessage: IInAppMessage?) {}
    /**
     * Returning false reports the message as not consumed here, so Braze goes on with it.
     */
    override fun onInAppMessageReceived(inAppMessage: IInAppMessage?): Boolean = false
    override fun onInAppMessageDismissed(inAppMessage: IInAppMessage?) {}
}
