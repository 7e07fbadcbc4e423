/*
 * Checks text against Android's built-in email address pattern, and the whole string must match.
 */
package com.tornerex.validator

import android.util.Patterns

class EmailValidator(errorMessage: String, required: Boolean, hint: String?) :
    BaseValidator(errorMessage, required, hint) {

    override fun isValid(text: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }
}
