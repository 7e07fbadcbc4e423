/*
 * Abstract base for attendee records that Gson fills from JSON. Each private field is bound to a
 * key from AbsAttendee$Fields and is reached through a plain getter and setter pair. Every getter
 * returns the stored value unchanged, so a key missing from the payload reads back as null.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

@Deprecated
public abstract class AbsAttendee {

    @SerializedName(value = AbsAttendee$Fields.USER_ID)
    private String userId = null;

    /**
     * Coordinates are boxed Long, so an absent key stays null instead of reading as 0.
     */
    @SerializedName(value = AbsAttendee$Fields.X)
    private Long x = null;

    @SerializedName(value = AbsAttendee$Fields.Y)
    private Long y = null;

    @SerializedName(value = AbsAttendee$Fields.AVATAR2_PATH)
    private String avatar2Path = null;

    @SerializedName(value = AbsAttendee$Fields.AVATAR2_PATH_2X)
    private String avatar2Path2x = null;

    /**
     * Boxed Boolean keeps three states: true, false, or null when the key was not sent. A caller
     * that unboxes a null value throws NullPointerException.
     */
    @SerializedName(value = AbsAttendee$Fields.STAFF)
    private Boolean staff = null;

    @SerializedName(value = AbsAttendee$Fields.HOST)
    private Boolean host = null;

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public Long getX() {
        return x;
    }

    public void setX(final Long x) {
        this.x = x;
    }

    public Long getY() {
        return y;
    }

    public void setY(final Long y) {
        this.y = y;
    }

    public String getAvatar2Path() {
        return avatar2Path;
    }

    public void setAvatar2Path(final String avatar2Path) {
        this.avatar2Path = avatar2Path;
    }

    public String getAvatar2Path2x() {
        return avatar2Path2x;
    }

    public void setAvatar2Path2x(final String avatar2Path2x) {
        this.avatar2Path2x = avatar2Path2x;
    }

    public Boolean getStaff() {
        return staff;
    }

    public void setStaff(final Boolean staff) {
        this.staff = staff;
    }

    public Boolean getHost() {
        return host;
    }

    public void setHost(final Boolean host) {
        this.host = host;
    }

}
