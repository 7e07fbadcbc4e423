/*
 * Exception sent to analytics when a slot's JSON is null or not an object.
 */
package com.tornerex.content.deserializer

import com.tornerex.exceptions.TornerexException

class SlotDeserializerException(msg: String) : TornerexException(msg)
