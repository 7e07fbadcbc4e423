/*
 * Unchecked base for the app's exceptions; the message may be null.
 */
package com.tornerex.exceptions

abstract class TornerexException(message: String?) : RuntimeException(message)
