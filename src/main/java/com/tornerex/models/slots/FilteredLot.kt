/*
 * Holds one lot entry read by Gson: its id, an optional analytics map, and a mutable reminder flag
 * that defaults to false.
 */
package com.tornerex.models.slots

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class FilteredLot(
    @SerializedName("id") val lotId: Long,
    @SerializedName("reminder") var isReminder: Boolean = false,
    @SerializedName("analytics") val analytics: Map<String, Any>?
)
