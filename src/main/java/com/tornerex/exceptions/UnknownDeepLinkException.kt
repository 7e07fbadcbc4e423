/*
 * App exception whose message is required and never null.
 */
package com.tornerex.exceptions

class UnknownDeepLinkException(message: String) : TornerexException(message)
