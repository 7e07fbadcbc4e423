/*
 * Builds form validators whose error and hint texts are read from the app's string resources. The
 * regex validators come with their patterns and messages already set. Length and email validators
 * pass the caller's flag through as the validator's required argument.
 */
package com.tornerex.utils

import com.tornerex.R
import com.tornerex.THApplication
import com.tornerex.validator.EmailValidator
import com.tornerex.validator.RegExValidator
import com.tornerex.validator.Validator

object FormValidatorUtil {

    /**
     * Uses the application context, so THApplication.appContext must be set before any validator
     * is built.
     */
    private fun getString(resId: Int, vararg formatArgs: Any): String {
        return THApplication.appContext.getString(resId, *formatArgs)
    }

    fun createLengthValidator(acceptEmptyString: Boolean): Validator {
        // Allows between 6 and 40 characters.
        return createRangeValidator(6, 40, acceptEmptyString)
    }

    /**
     * The error message shows the same min and max values that the length regex is built from.
     */
    private fun createRangeValidator(min: Int, max: Int, acceptEmpty: Boolean): Validator {
        return RegExValidator(
                TornerexRegularExpressions.buildLengthRegex(min, max),
                getString(R.string.validator_error_length, min, max),
                required = acceptEmpty,
                hint = getString(R.string.validator_required)
        )
    }

    /**
     * Any text; an empty field shows the required message.
     */
    @JvmStatic
    fun requiredField(): Validator {
        // With (?s), line breaks count as characters; a single character of any kind passes.
        return RegExValidator("(?s).+", getString(R.string.validator_required), required = true,
                hint = getString(R.string.validator_required))
    }

    /**
     * A ZIP or postal code: 3 to 10 letters and digits, spaces or dashes inside.
     */
    @JvmStatic
    fun createZipValidator(): Validator {
        // The first and last characters must be letters or digits. "SW1A 1AA" passes with 8
        // characters; "12" and "-1234" fail.
        return RegExValidator("[A-Za-z0-9][A-Za-z0-9 -]{1,8}[A-Za-z0-9]", getString(R.string.validator_error_zip),
                required = true, hint = getString(R.string.validator_required))
    }

    /**
     * Email checking is done by EmailValidator; only the messages and the flag are set here.
     */
    fun createEmailValidator(acceptEmptyString: Boolean): Validator {
        return EmailValidator(
                getString(R.string.validator_error_email),
                required = acceptEmptyString,
                hint = getString(R.string.validator_required)
        )
    }
}
