package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for upsells. Represents description of upsell and id.
 */
public class Upsell implements Parcelable
{
    /**
     * The field is primitive, so a missing "id" deserializes as 0 rather than null.
     */
    @SuppressWarnings("unused")
    @SerializedName(value = "id")
    private long upsellId;

    @SerializedName(value = "description")
    private String description;

    public Upsell()
    {
        // GSON-requires empty constructor
    }

    /**
     * Id of the upsell.
     *
     * @return the upsell id long
     */
    public long getUpsellId()
    {
        return upsellId;
    }

    /**
     * Description of the upsell.
     *
     * @return the description of upsell
     */
    public String getDescription()
    {
        return description;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: the id as a long first, then the description.
     * Swapping either side alone misreads both fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(upsellId);
        dest.writeString(description);
    }

    protected Upsell(Parcel in)
    {
        upsellId = in.readLong();
        description = in.readString();
    }

    public static final Creator<Upsell> CREATOR = new Creator<Upsell>()
    {
        @Override
        public Upsell createFromParcel(Parcel source)
        {
            return new Upsell(source);
        }

        @Override
        public Upsell[] newArray(int size)
        {
            return new Upsell[size];
        }
    };
}
