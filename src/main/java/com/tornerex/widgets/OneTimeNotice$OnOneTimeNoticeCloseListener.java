/*
 * Callback that OneTimeNotice.onDismiss calls after storing the dismissal.
 */
package com.tornerex.widgets;

public interface OneTimeNotice$OnOneTimeNoticeCloseListener {
    void onClose();
}
