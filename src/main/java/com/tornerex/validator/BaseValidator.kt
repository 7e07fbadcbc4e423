/*
 * Holds the fixed error message, required flag and hint shared by validators, so subclasses supply
 * only isValid.
 */
package com.tornerex.validator

abstract class BaseValidator(
    private val errorMessage: String,
    private val required: Boolean,
    private val hint: String?
) : Validator {

    override fun isRequired(): Boolean {
        return required
    }

    override fun getHint(): String? {
        return hint
    }

    /**
     * Returns the same message whatever text failed.
     */
    override fun getErrorMessage(text: String): String? {
        return errorMessage
    }
}
