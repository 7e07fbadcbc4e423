/*
 * Models a user's account data as received in JSON, with Gson key bindings, nullable fields and
 * defaults, so a partly filled payload still builds an instance. Parceling turns the whole object
 * into one JSON string through the shared GsonUtil instance, and CREATOR parses that string back,
 * so the Parcel form and the JSON form share one layout. Equality, hashing and toString are
 * spelled out over the constructor properties, and a derived Bundle and a recency check read from
 * the stored strings.
 */
package com.tornerex.domain.model.user

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.tornerex.utils.BundleUtil
import com.tornerex.utils.DateTimeUtil
import com.tornerex.utils.GsonUtil

data class User(

    @SerializedName("country")
    var country: String? = null,

    @SerializedName("created_at")
    var createdAt: String? = null,

    @SerializedName("facebook_id")
    var facebookId: String? = null,

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("email")
    var email: String? = null,

    @SerializedName("secret")
    var secret: String? = null,

    @SerializedName("phone_number")
    var phoneNumber: String? = null,

    @SerializedName("needs_bid_warning")
    var needsBidWarning: Boolean = false,

    @SerializedName("time_zone")
    var timezone: String? = null,

    @SerializedName("admin")
    var isAdmin: Boolean = false,

    @SerializedName("push_opt_out")
    var isPushOptOut: Boolean = false,

    @SerializedName("lots_won_count")
    var lotsWonCount: Long = 0,

    @SerializedName("bids_count")
    var bidsCount: Int = 0,

    @SerializedName("first_lot_paid_at")
    var firstLotPaidAt: String? = null,

    @SerializedName("consent_needed")
    var isConsentNeeded: Boolean? = null,

    @SerializedName("consent_withdrawn")
    var isConsentWithdrawn: Boolean? = null,

    @SerializedName("delinquent")
    var isDelinquent: Boolean = false,

    @SerializedName("deadbeat")
    var isDeadbeat: Boolean = false,

    @SerializedName("deeplink")
    var deeplink: String? = null,

    @SerializedName("avatar_url")
    var avatarUrl: String? = null,

    @SerializedName("notifications_v2_channel_name")
    val notificationChannelName: String? = null,

    var lastSavedTime: Long? = 0,

    @SerializedName("react_json")
    var reactJson: String? = null
) : Parcelable {

    // A User travels through a Parcel as its JSON.
    override fun describeContents() = 0

    // The whole object becomes one JSON string, so there is no field order to keep in step with
    // createFromParcel. Each field reaches the Parcel only as Gson renders it.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(GsonUtil.gson.toJson(this))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            // Reads back the single string written by writeToParcel and parses it into a new User.
            override fun createFromParcel(source: Parcel): User = GsonUtil.gson.fromJson(source.readString(), User::class.java)
            override fun newArray(size: Int) = arrayOfNulls<User>(size)
        }
    }

    // The value is computed from reactJson on every read and is never cached, so each access
    // parses the string again.
    val reactJsonBundle: Bundle?
        get() = BundleUtil.parseJsonToBundle(reactJson)

    /**
     * @return False when a date cannot be parsed or the `created_at` date is in the future.
     */
    fun isRecentlyCreated(): Boolean {
        // When parseIso8601 yields null, the check returns false before any time is measured.
        val createdAtDate = DateTimeUtil.parseIso8601(createdAt) ?: return false
        val millisSinceCreated = DateTimeUtil.millisSince(createdAtDate)
        // The window is 5 * 60 * 1_000 = 300000 ms, and both ends are open. For example, 120000 ms
        // since creation gives true, 300000 ms gives false, and 0 gives false.
        return millisSinceCreated > 0 && millisSinceCreated < 5 * 60 * 1_000 // 5 minutes
    }

    // Compares every constructor property in turn, including lastSavedTime and reactJson, and
    // stops at the first mismatch. The same reference returns true at once, and a non-User returns
    // false.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false

        if (country != other.country) return false
        if (createdAt != other.createdAt) return false
        if (facebookId != other.facebookId) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (secret != other.secret) return false
        if (phoneNumber != other.phoneNumber) return false
        if (needsBidWarning != other.needsBidWarning) return false
        if (timezone != other.timezone) return false
        if (isAdmin != other.isAdmin) return false
        if (isPushOptOut != other.isPushOptOut) return false
        if (lotsWonCount != other.lotsWonCount) return false
        if (bidsCount != other.bidsCount) return false
        if (firstLotPaidAt != other.firstLotPaidAt) return false
        if (isConsentNeeded != other.isConsentNeeded) return false
        if (isConsentWithdrawn != other.isConsentWithdrawn) return false
        if (isDelinquent != other.isDelinquent) return false
        if (isDeadbeat != other.isDeadbeat) return false
        if (deeplink != other.deeplink) return false
        if (avatarUrl != other.avatarUrl) return false
        if (notificationChannelName != other.notificationChannelName) return false
        if (lastSavedTime != other.lastSavedTime) return false
        if (reactJson != other.reactJson) return false

        return true
    }

    // Mixes the same properties that equals compares, so equal users get equal hashes. Each step
    // multiplies by 31 and adds the field's hash, using 0 for null and 1 or 0 for the non-null
    // Booleans. For example, with country null and createdAt "a" (hash 97), the first step gives 0
    // and the second gives 31 * 0 + 97 = 97.
    override fun hashCode(): Int {
        var result = country?.hashCode() ?: 0
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (facebookId?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (secret?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (if (needsBidWarning) 1 else 0)
        result = 31 * result + (timezone?.hashCode() ?: 0)
        result = 31 * result + (if (isAdmin) 1 else 0)
        result = 31 * result + (if (isPushOptOut) 1 else 0)
        // lotsWonCount is a Long, so its hashCode folds the high and low 32 bits into an Int.
        // bidsCount is an Int and is added as it is.
        result = 31 * result + lotsWonCount.hashCode()
        result = 31 * result + bidsCount
        result = 31 * result + (firstLotPaidAt?.hashCode() ?: 0)
        // The nullable Booleans use Boolean.hashCode rather than the 1/0 used for the non-null
        // ones. Either way, equal values give equal results.
        result = 31 * result + (isConsentNeeded?.hashCode() ?: 0)
        result = 31 * result + (isConsentWithdrawn?.hashCode() ?: 0)
        result = 31 * result + (if (isDelinquent) 1 else 0)
        result = 31 * result + (if (isDeadbeat) 1 else 0)
        result = 31 * result + (deeplink?.hashCode() ?: 0)
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (notificationChannelName?.hashCode() ?: 0)
        result = 31 * result + (lastSavedTime?.hashCode() ?: 0)
        result = 31 * result + (reactJson?.hashCode() ?: 0)
        return result
    }

    // Lists every property by name, in the declared order.
    override fun toString(): String {
        return "User(country=$country, createdAt=$createdAt, facebookId=$facebookId, id=$id, name=$name, email=$email, secret=$secret, phoneNumber=$phoneNumber, needsBidWarning=$needsBidWarning, timezone=$timezone, isAdmin=$isAdmin, isPushOptOut=$isPushOptOut, lotsWonCount=$lotsWonCount, bidsCount=$bidsCount, firstLotPaidAt=$firstLotPaidAt, isConsentNeeded=$isConsentNeeded, isConsentWithdrawn=$isConsentWithdrawn, isDelinquent=$isDelinquent, isDeadbeat=$isDeadbeat, deeplink=$deeplink, avatarUrl=$avatarUrl, notificationChannelName=$notificationChannelName, lastSavedTime=$lastSavedTime, reactJson=$reactJson)"
    }
}
