/*
 * Gson model of one banner line: its text plus an optional link, style, action, category and link
 * label.
 */
package com.tornerex.models.slots

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GenericBannerLine(val text: String?, val href: String?, val style: String?, val action: String?, val category: String?, @SerializedName("link_text") val linkText: String?)
