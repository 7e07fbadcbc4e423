/*
 * The contract FormValidator uses for each field: validity, error message, required flag and the
 * hint shown for an empty field.
 */
package com.tornerex.validator

interface Validator {
    fun isValid(text: String): Boolean

    fun getErrorMessage(text: String): String?

    fun isRequired(): Boolean

    fun getHint(): String?
}
