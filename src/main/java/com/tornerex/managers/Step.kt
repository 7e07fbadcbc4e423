/*
 * One header and body text pair, parsed from same-named JSON keys.
 */
package com.tornerex.managers

import com.google.gson.annotations.SerializedName

data class Step(
        @SerializedName("header")
        val header: String? = null,
        @SerializedName("body")
        val body: String? = null)
