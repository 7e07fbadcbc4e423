/*
 * Abstract base for user records that Gson fills from JSON through the keys in AbsUser$Fields and
 * that subclasses can pass as Parcelables. Most setters are protected, so values normally arrive
 * from JSON, a parcel or a subclass. The setters for counts, paid-at, time zone and bid warning
 * are public. Three getters turn a missing value into a default of 0, 0 or an empty string, while
 * the rest return whatever is stored, null included. Concrete subclasses supply the CREATOR that
 * Android expects, since an abstract class cannot be instantiated from a parcel.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@Deprecated
public abstract class AbsUser implements Parcelable {

    @SerializedName(value = AbsUser$Fields.COUNTRY)
    private String country = null;

    @SerializedName(value = AbsUser$Fields.CREATED_AT)
    private String createdAt = null;

    @SerializedName(value = AbsUser$Fields.FACEBOOK_ID)
    private String facebookId = null;

    @SerializedName(value = AbsUser$Fields.GENDER)
    private String gender = null;

    /**
     * Protected with an m prefix, unlike the private fields around it, so subclasses can reach the
     * id directly.
     */
    @SerializedName(value = AbsUser$Fields.ID)
    protected String mId = null;

    @SerializedName(value = AbsUser$Fields.NAME)
    private String name = null;

    @SerializedName(value = AbsUser$Fields.EMAIL)
    private String email = null;

    @SerializedName(value = AbsUser$Fields.SECRET)
    private String secret = null;

    @SerializedName(value = AbsUser$Fields.INVITATION_CODE)
    private String invitationCode = null;

    /**
     * Null when lots_won_count is absent. getLotsWonCount hides that by returning 0L.
     */
    @SerializedName(value = AbsUser$Fields.LOTS_WON_COUNT)
    protected Long mLotsWonCount = null;

    @SerializedName(value = AbsUser$Fields.PHONE_NUMBER)
    private String phoneNumber = null;

    /**
     * Integer rather than Long like the lots count. A missing value is null here and reads as 0
     * through getBidsCount.
     */
    @SerializedName(value = AbsUser$Fields.BIDS_COUNT)
    protected Integer mBidsCount = null;

    @SerializedName(value = AbsUser$Fields.FIRST_LOT_PAID_AT)
    protected String mFirstLotPaidAt = null;

    /**
     * Has no initializer, but as a reference field it still starts null.
     */
    @SerializedName(value = AbsUser$Fields.TIME_ZONE)
    protected String mTimezone;

    /**
     * Returned by getNeedsBidWarning without a default, so callers must handle null as well as
     * true and false.
     */
    @SuppressWarnings("WeakerAccess")
    @SerializedName(value = AbsUser$Fields.NEEDS_BID_WARNING)
    protected Boolean mNeedsBidWarning = null;

    public String getCountry() {
        return country;
    }

    @SuppressWarnings("WeakerAccess")
    protected void setCountry(final String country) {
        this.country = country;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @SuppressWarnings("unused")
    protected void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFacebookId() {
        return facebookId;
    }

    @SuppressWarnings("WeakerAccess")
    protected void setFacebookId(final String facebookId) {
        this.facebookId = facebookId;
    }

    public String getGender() {
        return gender;
    }

    @SuppressWarnings("unused")
    protected void setGender(final String gender) {
        this.gender = gender;
    }

    public String getId() {
        return mId;
    }

    @SuppressWarnings("WeakerAccess")
    protected void setId(final String id) {
        this.mId = id;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("WeakerAccess")
    protected void setName(final String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    @SuppressWarnings("unused")
    protected void setEmail(final String email) {
        this.email = email;
    }

    public String getSecret() {
        return secret;
    }

    @SuppressWarnings("WeakerAccess")
    protected void setSecret(final String secret) {
        this.secret = secret;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    @SuppressWarnings("unused")
    protected void setInvitationCode(final String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public Long getLotsWonCount() {
        // Example: when lots_won_count was missing from the JSON, this returns 0L rather than
        // null, so callers can unbox without a check. Calling setLotsWonCount(null) returns to
        // that state.
        return mLotsWonCount == null ? 0L : mLotsWonCount;
    }

    public void setLotsWonCount(final Long lotsWonCount) {
        this.mLotsWonCount = lotsWonCount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @SuppressWarnings("unused")
    protected void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @SuppressWarnings("unused")
    public Integer getBidsCount() {
        // Same default rule as getLotsWonCount: a null count reads as 0.
        return mBidsCount == null ? 0 : mBidsCount;
    }

    @SuppressWarnings("WeakerAccess")
    public void setBidsCount(final Integer mBidsCount) {
        this.mBidsCount = mBidsCount;
    }

    public String getFirstLotPaidAt() {
        // Never returns null. An unset value comes back as an empty string, so callers cannot tell
        // it apart from a blank string sent in the payload.
        return mFirstLotPaidAt == null ? "" : mFirstLotPaidAt;
    }

    @SuppressWarnings("WeakerAccess")
    public void setFirstLotPaidAt(final String mFirstLotPaidAt) {
        this.mFirstLotPaidAt = mFirstLotPaidAt;
    }

    public String getTimezone() {
        return mTimezone;
    }

    @SuppressWarnings("WeakerAccess")
    public void setTimezone(final String mTimezone) {
        this.mTimezone = mTimezone;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Writes 14 values in field order. The Parcel constructor reads the same 14 values in the same
     * order, so a change to one list needs the same change to the other, or later fields receive
     * the wrong values.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(country);
        parcel.writeString(createdAt);
        parcel.writeString(facebookId);
        parcel.writeString(gender);
        parcel.writeString(mId);
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(secret);
        parcel.writeString(invitationCode);
        // Counts go through writeValue, which keeps a null apart from 0. writeString keeps a null
        // string as null.
        parcel.writeValue(mLotsWonCount);
        parcel.writeString(phoneNumber);
        parcel.writeValue(mBidsCount);
        parcel.writeString(mFirstLotPaidAt);
        parcel.writeString(mTimezone);
    }

    /**
     * Leaves every field null. Setting them is left to JSON binding, the setters or a subclass.
     */
    @SuppressWarnings("WeakerAccess")
    public AbsUser() {
    }

    /**
     * For subclasses that rebuild a user from a parcel. readValue returns the boxed type that
     * writeValue stored, so a null count written out comes back null, and the getters then report
     * it as 0.
     */
    protected AbsUser(final Parcel parcel) {
        country = parcel.readString();
        createdAt = parcel.readString();
        facebookId = parcel.readString();
        gender = parcel.readString();
        mId = parcel.readString();
        name = parcel.readString();
        email = parcel.readString();
        secret = parcel.readString();
        invitationCode = parcel.readString();
        mLotsWonCount = (Long) parcel.readValue(Long.class.getClassLoader());
        phoneNumber = parcel.readString();
        mBidsCount = (Integer) parcel.readValue(Integer.class.getClassLoader());
        mFirstLotPaidAt = parcel.readString();
        mTimezone = parcel.readString();
    }

    public Boolean getNeedsBidWarning() {
        return mNeedsBidWarning;
    }

    public void setNeedsBidWarning(final Boolean mNeedsBidWarning) {
        this.mNeedsBidWarning = mNeedsBidWarning;
    }

}
