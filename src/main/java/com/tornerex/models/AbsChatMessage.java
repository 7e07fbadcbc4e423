/*
 * Abstract base for chat messages that Gson fills from JSON through the keys in
 * AbsChatMessage$Fields. The fields are protected and carry an m prefix, so subclasses can read
 * and write them directly. Each getter returns the stored value unchanged, so absent keys read
 * back as null. Unlike AbsAuction and AbsUser, this class does not implement Parcelable, so its
 * instances cannot be put into a Parcel as they are.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@Deprecated
public abstract class AbsChatMessage {

    @SerializedName(value = AbsChatMessage$Fields.AUCTION_ID)
    protected String mAuctionId = null;

    @SerializedName(value = AbsChatMessage$Fields.BODY)
    protected String mBody = null;

    @SerializedName(value = AbsChatMessage$Fields.ID)
    protected String mId = null;

    @SerializedName(value = AbsChatMessage$Fields.MESSAGE_TYPE)
    protected String mMessageType = null;

    @SerializedName(value = AbsChatMessage$Fields.NAME)
    protected String mName = null;

    @SerializedName(value = AbsChatMessage$Fields.RECIPIENT_ID)
    protected String mRecipientId = null;

    @SerializedName(value = AbsChatMessage$Fields.USER_ID)
    protected String mUserId = null;

    /**
     * Boxed so that a missing staff key stays null. isStaff hands back this Boolean as it is, and
     * testing it in an if without a null check throws NullPointerException.
     */
    @SerializedName(value = AbsChatMessage$Fields.STAFF)
    protected Boolean mIsStaff = null;

    @SerializedName(value = AbsChatMessage$Fields.HOST)
    protected Boolean mIsHost = null;

    @SerializedName(value = AbsChatMessage$Fields.SELLER_URL)
    protected String mSellerUrl = null;

    @SerializedName(value = AbsChatMessage$Fields.TAG)
    protected String mTag = null;

    /**
     * The key's JSON object is read into string keys and string values. The field stays null, not
     * empty, when the message has no metadata.
     */
    @SerializedName(value = AbsChatMessage$Fields.METADATA)
    protected Map<String, String> mMetadata = null;

    @SerializedName(value = AbsChatMessage$Fields.PERSISTENT)
    protected Boolean mIsPersistent = null;

    @SerializedName(value = AbsChatMessage$Fields.IMPORTANT)
    protected Boolean mIsImportant = null;

    public String getAuctionId() {
        return mAuctionId;
    }

    public void setAuctionId(final String mAuctionId) {
        this.mAuctionId = mAuctionId;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(final String mBody) {
        this.mBody = mBody;
    }

    public String getId() {
        return mId;
    }

    public void setId(final String mId) {
        this.mId = mId;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public void setMessageType(final String messageType) {
        this.mMessageType = messageType;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String mName) {
        this.mName = mName;
    }

    public String getRecipientId() {
        return mRecipientId;
    }

    public void setRecipientId(final String mRecipientId) {
        this.mRecipientId = mRecipientId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(final String mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * Returns a boxed Boolean despite the is prefix, so null is a possible result alongside true
     * and false.
     */
    public Boolean isStaff() {
        return mIsStaff;
    }

    public void setIsStaff(final Boolean staff) {
        this.mIsStaff = staff;
    }

    public Boolean isHost() {
        return mIsHost;
    }

    public void setIsHost(final Boolean host) {
        this.mIsHost = host;
    }

    public String getSellerUrl() {
        return mSellerUrl;
    }

    public void setSellerUrl(final String mSellerUrl) {
        this.mSellerUrl = mSellerUrl;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(final String mTag) {
        this.mTag = mTag;
    }

    /**
     * Returns the stored map itself rather than a copy, so a caller that changes it also changes
     * this message.
     */
    public Map<String, String> getMetadata() {
        return mMetadata;
    }

    public void setMetadata(final Map<String, String> mMetadata) {
        this.mMetadata = mMetadata;
    }

    /**
     * Boxed like the other flags: null means the payload did not say whether the message is
     * persistent.
     */
    public Boolean isPersistent() {
        return mIsPersistent;
    }

    public void setIsPersistent(final Boolean mIsPersistent) {
        this.mIsPersistent = mIsPersistent;
    }

    public Boolean isImportant() {
        return mIsImportant;
    }

    public void setIsImportant(final Boolean isImportant) {
        this.mIsImportant = isImportant;
    }

}
