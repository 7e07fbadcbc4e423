/*
 * Wraps an exception as a TornerexException, keeping only its message.
 */
package com.tornerex.conversion

import com.tornerex.exceptions.TornerexException

class FirebaseAuthException(e: Exception) : TornerexException(e.message)
