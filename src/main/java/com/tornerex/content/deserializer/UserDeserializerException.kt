/*
 * TornerexException that carries the invalid JSON UserDeserializer logs.
 */
package com.tornerex.content.deserializer

import com.tornerex.exceptions.TornerexException

class UserDeserializerException(msg: String) : TornerexException(msg)
