package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for variations. Represents name and id.
 */
public class Variation implements Parcelable
{
    /**
     * The field is primitive, so a missing "id" deserializes as 0 rather than null.
     */
    @SuppressWarnings("unused")
    @SerializedName(value = "id")
    private long variationId;

    @SerializedName(value = "name")
    private String name;

    public Variation()
    {
        // GSON-required
    }

    /**
     * Get id of the product variation.
     *
     * @return the variation id
     */
    public long getVariationId()
    {
        return variationId;
    }

    /**
     * Get name of the product variation.
     *
     * @return the variation name
     */
    public String getName()
    {
        return name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: the id as a long first, then the name.
     * Swapping either side alone misreads both fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(variationId);
        dest.writeString(name);
    }

    protected Variation(Parcel in)
    {
        variationId = in.readLong();
        name = in.readString();
    }

    public static final Creator<Variation> CREATOR = new Creator<Variation>()
    {
        @Override
        public Variation createFromParcel(Parcel source)
        {
            return new Variation(source);
        }

        @Override
        public Variation[] newArray(int size)
        {
            return new Variation[size];
        }
    };
}
