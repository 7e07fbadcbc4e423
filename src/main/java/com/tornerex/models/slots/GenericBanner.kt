/*
 * Gson model of a banner whose type, position, text lines and background colour may all be null.
 */
package com.tornerex.models.slots

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GenericBanner(val type: String?, val position: String?, val lines: List<GenericBannerLine>?, @SerializedName("background_color") val backgroundColor: String?)
