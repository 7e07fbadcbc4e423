/*
 * Gson model of push info: a required numeric id and a type that defaults to null.
 */
package com.tornerex.models.slots

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PushInfo(@SerializedName("push_id") val pushId: Int,
                    @SerializedName("push_type") val pushType: String? = null)
