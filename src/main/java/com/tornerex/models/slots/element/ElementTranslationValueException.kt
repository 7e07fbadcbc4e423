/*
 * Reports a translation placeholder that its params could not fill.
 */
package com.tornerex.models.slots.element

import com.tornerex.exceptions.TornerexException

class ElementTranslationValueException(message: String) : TornerexException(message)
