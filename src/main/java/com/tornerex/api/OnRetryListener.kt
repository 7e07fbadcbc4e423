package com.tornerex.api

/**
 * Both callbacks run from the dialog's buttons, just before the dialog is dismissed.
 */
interface OnRetryListener {
    /**
     * Called when the user decides to retry the call
     */
    fun onRetry()

    /**
     * Called when the user presses cancel
     */
    fun onCancel()
}
