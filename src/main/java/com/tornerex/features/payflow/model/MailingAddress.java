/*
 * Postal address that is parsed from JSON by Gson, built by hand through Builder, or copied from a
 * Google Play services UserAddress, and passed between components as a Parcelable. It formats
 * itself in three ways: through the short or long address string resource, through the
 * international resource, and as a multi-line display string. Equality and hashing look only at
 * the text fields, so the server id and the default flag never decide whether two addresses are
 * equal.
 */
package com.tornerex.features.payflow.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.gson.annotations.SerializedName;
import com.tornerex.R;

/**
 * {@link Parcelable} address object.
 */
public class MailingAddress implements Parcelable {
    @SerializedName(value = "id")
    private long id;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "address1")
    private String address1;

    @SerializedName(value = "address2")
    private String address2;

    @SerializedName(value = "city")
    private String city;

    @SerializedName(value = "state")
    private String state;

    @SerializedName(value = "zip")
    private String zip;

    @SerializedName(value = "country")
    private String country;

    /**
     * The JSON key is "default", which is a Java keyword and cannot be a field name, so the field
     * is named isDefault.
     */
    @SerializedName(value = "default")
    private boolean isDefault;

    public MailingAddress() {
    }

    /**
     * Copies every value through the setters; no with-method sets id or isDefault, so built
     * addresses keep id 0 and isDefault false.
     */
    private MailingAddress(Builder builder) {
        setId(builder.id);
        setName(builder.name);
        setAddress1(builder.address1);
        setAddress2(builder.address2);
        setCity(builder.city);
        setState(builder.state);
        setZip(builder.zip);
        setCountry(builder.country);
        setDefault(builder.isDefault);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies each part only when it is non-empty, so a null or "" value leaves the field null; for
     * example, a postal code of "" leaves zip null. The mapping is locality to city,
     * administrative area to state, and country code to country. Id and the default flag are not
     * taken from the source and stay 0 and false.
     */
    public static MailingAddress fromUserAddress(@NonNull UserAddress source) {
        MailingAddress destination = new MailingAddress();

        String zip = source.getPostalCode();
        if (!TextUtils.isEmpty(zip)) {
            destination.setZip(zip);
        }

        String city = source.getLocality();
        if (!TextUtils.isEmpty(city)) {
            destination.setCity(city);
        }

        String name = source.getName();
        if (!TextUtils.isEmpty(name)) {
            destination.setName(name);
        }

        String state = source.getAdministrativeArea();
        if (!TextUtils.isEmpty(state)) {
            destination.setState(state);
        }

        String country = source.getCountryCode();
        if (!TextUtils.isEmpty(country)) {
            destination.setCountry(country);
        }

        String address1 = source.getAddress1();
        if (!TextUtils.isEmpty(address1)) {
            destination.setAddress1(address1);
        }

        String address2 = source.getAddress2();
        if (!TextUtils.isEmpty(address2)) {
            destination.setAddress2(address2);
        }
        return destination;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Uses the long format only when address2 has text, and otherwise the short format with four
     * arguments. Resources.getString formats like String.format, so a null part is written as
     * "null".
     */
    public String formatAddress(@NonNull Context context) {
        final String formattedAddress;

        if (TextUtils.isEmpty(address2)) {
            formattedAddress = context.getResources().getString(R.string.address_format_short, address1, city, state, zip);
        } else {
            formattedAddress = context.getResources().getString(R.string.address_format_long, address1, address2, city, state, zip);
        }

        return formattedAddress;
    }

    /**
     * Unlike formatAddress, this leaves out address2 and zip and adds country.
     */
    public String formatInternationalAddress(@NonNull Context context) {
        return context.getResources().getString(R.string.international_address_format, address1, city, state, country);
    }

    /**
     * Multi-line address: name, street lines, "city, state zip" and country.
     */
    public String toDisplayString() {
        // name must be non-null, because StringBuilder(String) throws NullPointerException on
        // null, while any other null part is appended as "null".
        StringBuilder s = new StringBuilder(name);
        s.append("\n");
        s.append(address1);
        s.append("\n");
        // An empty address2 adds no blank line. For example, parts N, L1, no address2, C, S, Z and
        // K give four lines: N, then L1, then "C, S Z", then K.
        if (!TextUtils.isEmpty(address2)) {
            s.append(address2);
            s.append("\n");
        }
        return s.append(city).
                append(", ").
                append(state).
                append(" ").
                append(zip).
                append("\n").
                append(country).
                toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because the classes are compared with getClass, a subclass instance never equals a plain
        // MailingAddress.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MailingAddress that = (MailingAddress) o;

        // id and isDefault are left out, so two saved addresses with different ids but the same
        // text compare equal.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (address1 != null ? !address1.equals(that.address1) : that.address1 != null) {
            return false;
        }
        if (address2 != null ? !address2.equals(that.address2) : that.address2 != null) {
            return false;
        }
        if (city != null ? !city.equals(that.city) : that.city != null) {
            return false;
        }
        if (state != null ? !state.equals(that.state) : that.state != null) {
            return false;
        }
        if (zip != null ? !zip.equals(that.zip) : that.zip != null) {
            return false;
        }
        return country != null ? country.equals(that.country) : that.country == null;
    }

    @Override
    public int hashCode() {
        // Hashes six of the fields equals compares, leaving out country, which still gives equal
        // objects equal hashes; all-null fields hash to 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address1 != null ? address1.hashCode() : 0);
        result = 31 * result + (address2 != null ? address2.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zip);
        dest.writeString(this.country);
        // The boolean is written as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them.
     */
    protected MailingAddress(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zip = in.readString();
        this.country = in.readString();
        this.isDefault = in.readByte() != 0;
    }

    public static final Creator<MailingAddress> CREATOR = new Creator<MailingAddress>() {
        @Override
        public MailingAddress createFromParcel(Parcel source) {
            return new MailingAddress(source);
        }

        @Override
        public MailingAddress[] newArray(int size) {
            return new MailingAddress[size];
        }
    };

    /**
     * Fluent builder in which each with-method returns the same builder. build can be called more
     * than once, and each call makes a new address from the current values.
     */
    public static final class Builder {
        private long id;
        private String name;
        private String address1;
        private String address2;
        private String city;
        private String state;
        private String zip;
        private String country;
        private boolean isDefault;

        private Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withAddress1(String address1) {
            this.address1 = address1;
            return this;
        }

        public Builder withAddress2(String address2) {
            this.address2 = address2;
            return this;
        }

        public Builder withCity(String city) {
            this.city = city;
            return this;
        }

        public Builder withState(String state) {
            this.state = state;
            return this;
        }

        public Builder withZip(String zip) {
            this.zip = zip;
            return this;
        }

        public Builder withCountry(String country) {
            this.country = country;
            return this;
        }

        public MailingAddress build() {
            return new MailingAddress(this);
        }
    }
}
