/*
 * Carries the optional metadata of a notification. Each field is bound to a JSON key for Gson, and
 * the class is Parcelable so it can pass between Android components. The secondary constructor
 * reads the fields back in the exact order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor, so the two lists must change together.
 */
package com.tornerex.domain.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.tornerex.utils.readJsonObject
import com.tornerex.utils.writeJsonObject

data class MetaData(
    @SerializedName("user_id") private val userId: Long?,
    @SerializedName("username") private val username: String?,
    @SerializedName("rating_stars") private val ratingStars: Int?,
    @SerializedName("lot_id") private val lotId: Long?,
    @SerializedName("context") private val context: String?,
    @SerializedName("reaction_context") private val reactionContext: JsonObject?,
    @SerializedName("analytics") private val analytics: JsonObject?,
    @SerializedName("refresh_credit_balance") private val refreshCreditBalance: Boolean?
) : Parcelable {
    /**
     * The boxed numbers and the Boolean go through readValue and writeValue, which keep null,
     * rather than through the primitive readers. A field moved here without the same move in
     * writeToParcel shifts every later read.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readJsonObject(),
        source.readJsonObject(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(userId)
        writeString(username)
        writeValue(ratingStars)
        writeValue(lotId)
        writeString(context)
        writeJsonObject(reactionContext)
        writeJsonObject(analytics)
        writeValue(refreshCreditBalance)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MetaData> = object : Parcelable.Creator<MetaData> {
            override fun createFromParcel(source: Parcel): MetaData = MetaData(source)
            override fun newArray(size: Int): Array<MetaData?> = arrayOfNulls(size)
        }
    }
}
