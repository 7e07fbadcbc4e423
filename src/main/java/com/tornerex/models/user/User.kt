/*
 * Holds a user profile whose fields Gson maps from the serialized names, and lets it be passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order with matching calls: strings, int flags or boxed values.
 * Adding a field means changing both. updateFromUser merges non-empty values from another instance
 * into this one. The time helpers work out account age from createdAt and whether to reload from
 * lastSavedTime.
 */
package com.tornerex.models.user

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DateTimeUtil
import java.text.ParseException
import timber.log.Timber

data class User(
    @SerializedName("country") var country: String? = null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("facebook_id") var facebookId: String? = null,
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("secret") var secret: String? = null,
    @SerializedName("invitation_code") var invitationCode: String? = null,
    @SerializedName("phone_number") var phoneNumber: String? = null,
    @SerializedName("needs_bid_warning") var needsBidWarning: Boolean? = null,
    @SerializedName("time_zone") var timezone: String? = null,
    @SerializedName("admin") var isAdmin: Boolean = false,
    @SerializedName("push_opt_out") var isPushOptOut: Boolean = false,
    @SerializedName("lots_won_count") private var lotsWonCount: Long? = null,
    @SerializedName("bids_count") private var bidsCount: Int? = null,
    @SerializedName("first_lot_paid_at") private var firstLotPaidAt: String? = null,
    @SerializedName("consent_needed") var isConsentNeeded: Boolean? = null,
    @SerializedName("consent_withdrawn") var isConsentWithdrawn: Boolean? = null,
    @SerializedName("delinquent") var isDelinquent: Boolean = false,
    @SerializedName("deadbeat") var isDeadbeat: Boolean = false,
    var lastSavedTime: Long? = 0
): Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, with 1 meaning true for isAdmin
     * and isPushOptOut. isDelinquent and isDeadbeat are cast to non-null Boolean, which holds
     * because those properties are non-nullable and so are always written as a real value.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readInt() == 1,
        source.readInt() == 1,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean,
        source.readValue(Boolean::class.java.classLoader) as Boolean,
        source.readValue(Long::class.java.classLoader) as Long?
    )

    /**
     * A missing count reads as 0, so callers never handle null; the setters below take only
     * non-null values.
     */
    fun getLotsWonCount(): Long {
        return if(lotsWonCount == null) 0 else lotsWonCount!!
    }

    fun getBidsCount(): Int {
        return if(bidsCount == null) 0 else bidsCount!!
    }


    /**
     * An unset date comes back as an empty string rather than null.
     */
    fun getFirstLotPaidAt(): String{
        return firstLotPaidAt ?: ""
    }

    fun setLotsWonCount(count: Long) {
        lotsWonCount = count
    }

    fun setBidsCount(count: Int) {
        bidsCount = count
    }

    fun setFirstLotPaidAt(paidAt: String) {
        firstLotPaidAt = paidAt
    }

    /**
     * Copies only fields that are non-empty in the other user, so a blank or null value never
     * erases data already held. phoneNumber is different: any non-null value, even an empty
     * string, replaces it. invitationCode, the flags, the counts and lastSavedTime are not merged.
     * Returns this so the call can be chained.
     */
    fun updateFromUser(user: User): User {
        if (!TextUtils.isEmpty(user.country)) {
            country = user.country
            // The new country is passed to AnalyticsUtil.log each time it is copied.
            AnalyticsUtil.log(user.country)
        }
        if (!TextUtils.isEmpty(user.createdAt)) {
            createdAt = user.createdAt
        }
        if (!TextUtils.isEmpty(user.facebookId)) {
            facebookId = user.facebookId
        }
        if (!TextUtils.isEmpty(user.id)) {
            id = user.id
        }
        if (!TextUtils.isEmpty(user.name)) {
            name = user.name
        }
        if (!TextUtils.isEmpty(user.email)) {
            email = user.email
        }
        if (!TextUtils.isEmpty(user.secret)) {
            secret = user.secret
        }
        if (user.phoneNumber != null) {
            phoneNumber = user.phoneNumber
        }
        if (!TextUtils.isEmpty(user.timezone)) {
            timezone = user.timezone
        }
        return this
    }

    /**
     * Returns how long the user has existed in ms.
     *
     * @return time since creation.
     */
    fun timeSinceCreatedAt(): Long {
        // Age is now minus the parsed creation time: if the user was created at T and now is
        // T+120000, the result is 120000 ms. An empty createdAt and a ParseException are both
        // logged as exceptions and fall through to -1.
        try {
            if (!TextUtils.isEmpty(createdAt)) {
                return System.currentTimeMillis() - DateTimeUtil.parseIso8601(createdAt)!!
            } else {
                AnalyticsUtil.logException(IllegalStateException("User #$id with null createdAt"))
            }
        } catch (e: ParseException) {
            AnalyticsUtil.logException(e)
        }

        return -1L
    }

    /**
     * -1 means the age is unknown and is never counted as new. Otherwise the limit is 5 minutes,
     * or 300000 ms, so an age of 299999 is new and 300000 is not.
     */
    fun isNewUser(): Boolean {
        val timeSinceCreatedAt = timeSinceCreatedAt()
        return timeSinceCreatedAt != -1L && timeSinceCreatedAt < DateUtils.MINUTE_IN_MILLIS * 5
    }

    /**
     * No saved time forces a reload; otherwise a reload is due once 60 or more minutes have passed
     * since lastSavedTime.
     */
    fun shouldReloadInBackground(): Boolean {
        return if(lastSavedTime != null){
            DateTimeUtil.minutesSince(lastSavedTime!!) >= 60
        } else {
            true
        }
    }

    /**
     * Same pattern as shouldReloadInBackground but with a 24-hour limit, so a reload now is needed
     * less often than a background one.
     */
    fun shouldReloadNow(): Boolean {
        return if(lastSavedTime != null) {
            Timber.d("User Last Saved Time $lastSavedTime")
            val unable = DateTimeUtil.hoursSince(lastSavedTime!!)
            Timber.d("User Last Saved Time $unable")
            unable >= 24
        } else {
            true
        }
    }

    /**
     * The order here must match the Parcel constructor. writeValue is used for nullable fields so
     * that null survives the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(country)
        writeString(createdAt)
        writeString(facebookId)
        writeString(id)
        writeString(name)
        writeString(email)
        writeString(secret)
        writeString(invitationCode)
        writeString(phoneNumber)
        writeValue(needsBidWarning)
        writeString(timezone)
        writeInt((if(isAdmin) 1 else 0))
        writeInt((if(isPushOptOut) 1 else 0))
        writeValue(lotsWonCount)
        writeValue(bidsCount)
        writeString(firstLotPaidAt)
        writeValue(isConsentNeeded)
        writeValue(isConsentWithdrawn)
        writeValue(isDelinquent)
        writeValue(isDeadbeat)
        writeValue(lastSavedTime)
    }

    /**
     * 0 declares no special contents, such as file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User = User(source)
            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }
}
