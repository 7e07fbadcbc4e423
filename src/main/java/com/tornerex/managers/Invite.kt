/*
 * Carries invite prompt text read from JSON by key name; the properties are mutable vars, each
 * null until parsed or set.
 */
package com.tornerex.managers

import com.google.gson.annotations.SerializedName

data class Invite(
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("subtitle")
        var subtitle: String? = null,
        @SerializedName("button")
        var button: String? = null,
        @SerializedName("header")
        var header: String? = null,
        @SerializedName("text")
        var text: String? = null)
