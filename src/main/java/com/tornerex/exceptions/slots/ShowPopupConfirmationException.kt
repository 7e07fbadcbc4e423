/*
 * TornerexException subtype that carries only the message it is given.
 */
package com.tornerex.exceptions.slots

import com.tornerex.exceptions.TornerexException

class ShowPopupConfirmationException(message: String) : TornerexException(message)
