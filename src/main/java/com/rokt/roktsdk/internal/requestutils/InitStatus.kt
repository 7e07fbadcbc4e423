package com.rokt.roktsdk.internal.requestutils

import javax.inject.Inject

/**
 * Whether init has finished, and how: work that needs init waits here until it has.
 */
class InitStatus @Inject constructor() {
    private var finished = false
    private var initialized = false
    private val waiting = mutableListOf<(Boolean) -> Unit>()

    fun onInitFinished(success: Boolean) {
        val ready = synchronized(this) {
            finished = true
            initialized = success
            waiting.toList().also { waiting.clear() }
        }
        ready.forEach { it(success) }
    }

    /** Runs action(initialized) now if init has finished, else when it does. */
    fun whenInitFinished(action: (Boolean) -> Unit) {
        val now = synchronized(this) {
            if (!finished) waiting.add(action)
            finished
        }
        if (now) action(initialized)
    }
}
