package com.tornerex.managers

import com.google.gson.annotations.SerializedName

/**
 * Data class to represent a title for registration
 * @property title [String] that represents a title
 */
data class Register(@SerializedName("title") val title: String? = null)
