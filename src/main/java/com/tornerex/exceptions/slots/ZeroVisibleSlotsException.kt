/*
 * TornerexException subtype whose message defaults to an empty string when omitted.
 */
package com.tornerex.exceptions.slots

import com.tornerex.exceptions.TornerexException

class ZeroVisibleSlotsException(message: String = "") : TornerexException(message)
