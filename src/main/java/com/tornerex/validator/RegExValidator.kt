/*
 * Checks text by requiring the whole string to match the given regex pattern, which is compiled
 * anew on every check.
 */
package com.tornerex.validator

import java.util.regex.Pattern

class RegExValidator(private val pattern: String?, errorMessage: String, required: Boolean, hint: String?) :
    BaseValidator(errorMessage, required, hint) {

    override fun isValid(text: String): Boolean {
        return Pattern.compile(pattern).matcher(text).matches()
    }
}
