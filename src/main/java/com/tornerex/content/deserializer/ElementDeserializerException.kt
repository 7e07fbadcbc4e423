/*
 * Exception sent to analytics when an element's JSON is null or not an object.
 */
package com.tornerex.content.deserializer

import com.tornerex.exceptions.TornerexException

class ElementDeserializerException(msg: String) : TornerexException(msg)
