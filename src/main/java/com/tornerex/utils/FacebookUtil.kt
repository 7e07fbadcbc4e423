/*
 * Holds the Facebook login permission names the app asks for.
 */
package com.tornerex.utils

import java.util.Arrays

object FacebookUtil {

    @JvmField
    var EMAIL: String = "email"
    @JvmField
    var USER_GENDER: String = "user_gender"

    /**
     * Builds a new list on every read, so it reflects any changes made to the fields.
     */
    val readPermissions: List<String>
        get() = Arrays.asList(EMAIL, USER_GENDER)
}
