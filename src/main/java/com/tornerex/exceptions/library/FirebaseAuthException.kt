/*
 * Wraps any exception as an app exception, keeping only its message.
 */
package com.tornerex.exceptions.library

import com.tornerex.exceptions.TornerexException

class FirebaseAuthException(e: Exception) : TornerexException(e.message)
