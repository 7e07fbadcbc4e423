package com.tornerex.managers

import com.google.gson.annotations.SerializedName

/**
 * Model representing the upgrade information
 *
 * @property shouldPrompt Determines if the user should be prompted for upgrade
 * @property mustUpdate Determines if the user must update
 * @property title The title of the upgrade dialog
 * @property message The message of the upgrade dialog
 * @property acceptText The accept text of the upgrade dialog
 * @property rejectText The reject text of the upgrade dialog
 */
data class Upgrades(
    @SerializedName("should_prompt")
    val shouldPrompt: Boolean = false,
    @SerializedName("must_update")
    val mustUpdate: Boolean = false,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("accept_text")
    val acceptText: String? = null,
    @SerializedName("reject_text")
    val rejectText: String? = null
)
