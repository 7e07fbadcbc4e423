package com.tornerex.domain.model.notifications

import com.google.gson.annotations.SerializedName

/**
 * An in-app notification as PubNub delivers it on the user's channel; the home screen hands it to
 * JavaScript as JSON.
 */
data class InAppNotification(
    @SerializedName("id") val id: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("title") val title: TranslationTextElement? = null,
    @SerializedName("body") val body: TranslationTextElement? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("deeplink") val deeplink: String? = null,
    @SerializedName("meta_data") val metaData: MetaData? = null
)
