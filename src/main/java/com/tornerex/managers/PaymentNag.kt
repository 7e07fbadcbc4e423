package com.tornerex.managers

import com.google.gson.annotations.SerializedName

/**
 * Data class to represent a payment nag experience
 * @property title [String] representing the title of a payment nag
 * @property text [String] representing the body text of a payment nag
 * @property action [String] representing the action text of a payment nag
 */
data class PaymentNag(@SerializedName("title") val title: String? = null,
                      @SerializedName("text") val text: String? = null,
                      @SerializedName("action") val action: String? = null)
