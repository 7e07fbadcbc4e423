package com.tornerex.features.registration.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RegistrationInfo(
        @SerializedName("name") val name: String? = null,
        @SerializedName("email") val email: String? = null,
        @SerializedName("password") val password: String? = null,

        @SerializedName("country") val country: String? = null,
        @SerializedName("time_zone") val timeZone: String? = null,
        @SerializedName("auth_vector") val authVector: String? = null,

        val signUpParams: Map<String, String>? = null) : Parcelable {

    /**
     * Reads six strings and the sign-up parameters in exactly the order writeToParcel writes them;
     * reorder both together or fields shift into each other.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readHashMap(String::class.java.classLoader) as Map<String, String>?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(email)
        writeString(password)
        writeString(country)
        writeString(timeZone)
        writeString(authVector)
        writeMap(signUpParams)
    }

    override fun describeContents() = 0

    /**
     * The older sign-up's promo code (user[promo_code]); not parcelled.
     */
    var promoCode: String? = null

    /**
     * The older sign-up's invite code and Facebook token; not parcelled.
     */
    var inviteCode: String? = null
    var facebookToken: String? = null

    /**
     * The older sign-up builds its info from another one, an invite code or a Facebook token.
     */
    class RegistrationInfoBuilder {
        private var info = RegistrationInfo()

        fun from(source: RegistrationInfo) = apply {
            info = source.copy().also { it.promoCode = source.promoCode; it.inviteCode = source.inviteCode; it.facebookToken = source.facebookToken }
        }

        fun inviteCode(code: String?) = apply { info.inviteCode = code }

        fun facebookToken(token: String?) = apply { info.facebookToken = token }

        fun build() = info
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegistrationInfo> = object : Parcelable.Creator<RegistrationInfo> {
            override fun createFromParcel(source: Parcel): RegistrationInfo = RegistrationInfo(source)
            override fun newArray(size: Int): Array<RegistrationInfo?> = arrayOfNulls(size)
        }
    }
}
