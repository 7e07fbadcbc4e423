/*
 * TornerexException subtype that carries only the message it is given.
 */
package com.tornerex.exceptions

class ProductWithoutPriceException(message: String) : TornerexException(message)
