/*
 * Holds invitation text parsed by Gson from snake_case JSON keys; every property defaults to null,
 * so any key missing from the JSON leaves it null, and steps lists header and body pairs.
 */
package com.tornerex.managers

import com.google.gson.annotations.SerializedName

data class InvitationsCopy(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("modal_title")
        val modalTitle: String? = null,
        @SerializedName("modal_description")
        val modalDescription: String? = null,
        @SerializedName("hook")
        val hook: String? = null,
        @SerializedName("twitter_hook")
        val twitterHook: String? = null,
        @SerializedName("view_title")
        val viewTitle: String? = null,
        @SerializedName("steps")
        val steps: List<Step>? = null)
