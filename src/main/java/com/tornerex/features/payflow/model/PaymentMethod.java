/*
 * Holds one stored payment method, filled by Gson from the JSON keys in the SerializedName
 * annotations and passed between Android components as a Parcel. Gson uses the empty constructor,
 * while CREATOR rebuilds instances through the Parcel constructor. That constructor must read
 * fields in the same order writeToParcel writes them: id, token, description, default flag, type.
 * Equality and hashing use only id and token, so entries differing just in description, default
 * flag or type count as equal.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for payment method.
 */
public class PaymentMethod implements Parcelable
{
    @SuppressWarnings("unused")
    @SerializedName(value = "id")
    private long paymentMethodId;

    @SerializedName(value = "token")
    private String token;

    @SerializedName(value = "description")
    private String description;

    /**
     * Can be changed after parsing through setDefaultMethod; because equals and hashCode ignore
     * it, toggling it does not move an instance within a hash set.
     */
    @SerializedName(value = "default")
    private boolean defaultMethod;

    @SuppressWarnings("unused")
    @SerializedName(value = "type")
    private String type;

    public PaymentMethod()
    {
        // GSON-requires empty constructor
    }

    public String getToken()
    {
        return token;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Payment method description.
     *
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Check if this is a default payment method.
     *
     * @return is it or not
     */
    public boolean isDefaultMethod()
    {
        return defaultMethod;
    }

    /**
     * Set is the payment method a default one or not
     *
     * @param defaultMethod is it or not
     */
    public void setDefaultMethod(boolean defaultMethod)
    {
        this.defaultMethod = defaultMethod;
    }

    /**
     * Get type of payment method.
     *
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof PaymentMethod))
        {
            return false;
        }

        PaymentMethod that = (PaymentMethod) o;

        if (paymentMethodId != that.paymentMethodId)
        {
            return false;
        }
        // A null token on both sides counts as a match, so two methods with the same id and no
        // token are equal.
        return token != null ? token.equals(that.token) : that.token == null;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by xoring its high and low halves, so for an id of (1L
        // << 32) | 1 both halves are 1 and the result is 0.
        int result = (int) (paymentMethodId ^ (paymentMethodId >>> 32));
        result = 31 * result + (token != null ? token.hashCode() : 0);
        return result;
    }

    protected PaymentMethod(Parcel in)
    {
        // Reads must follow the exact write order in writeToParcel, or values land in the wrong
        // fields.
        paymentMethodId = in.readLong();
        token = in.readString();
        description = in.readString();
        // The flag travels as a byte written as 1 or 0, and any nonzero byte reads back as true.
        defaultMethod = in.readByte() != 0;
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(paymentMethodId);
        dest.writeString(token);
        dest.writeString(description);
        dest.writeByte(defaultMethod ? (byte) 1 : 0);
        dest.writeString(type);
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>()
    {
        @Override
        public PaymentMethod createFromParcel(Parcel source)
        {
            return new PaymentMethod(source);
        }

        @Override
        public PaymentMethod[] newArray(int size)
        {
            return new PaymentMethod[size];
        }
    };
}
