/*
 * Wraps the previous default uncaught-exception handler. Once installed, it logs the first
 * uncaught throwable with Timber and then hands it to the wrapped handler. finalize puts the
 * wrapped handler back as the default.
 */
package com.tornerex.utils

import timber.log.Timber

class TornerexUncaughtExceptionHandler(private val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler) :
    Thread.UncaughtExceptionHandler {
    // Set once an uncaught exception is being handled, so later ones are ignored
    private var handlingException = false
    fun install() {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun finalize() {
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // Exceptions that arrive after the first one skip both logging and delegation.
        if (handlingException) return
        Timber.e(ex)
        handlingException = true
        defaultUncaughtExceptionHandler.uncaughtException(thread, ex)
    }
}
