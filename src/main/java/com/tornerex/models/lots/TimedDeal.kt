package com.tornerex.models.lots

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Lots can have an associated deal which acts as a discount.
 *
 * @param {Number} claimed  how many users have already claimed this deal
 * @param {Number} expiresAt  the timestamp (millis since epoch) when this deal expires
 * @param {String} dealPrice  price with deal
 * @param {String} valuePrice  price without deal
 */
data class TimedDeal(
    @SerializedName("claimed") val claimed: Int?,
    @SerializedName("expires_at") val expiresAt: Long?,
    @SerializedName("deal_price") val dealPrice: String?,
    @SerializedName("value_price") val valuePrice: String?
) : Parcelable {
    /**
     * Fields are read in the same order writeToParcel writes them. readValue keeps a null claimed
     * or expiresAt as null rather than turning it into 0.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readString()
    )

    /**
     * This order must match the Parcel constructor. Reordering these writes would load values into
     * the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(claimed)
        writeValue(expiresAt)
        writeString(dealPrice)
        writeString(valuePrice)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TimedDeal> = object : Parcelable.Creator<TimedDeal> {
            override fun createFromParcel(source: Parcel): TimedDeal = TimedDeal(source)
            override fun newArray(size: Int): Array<TimedDeal?> = arrayOfNulls(size)
        }
    }
}
