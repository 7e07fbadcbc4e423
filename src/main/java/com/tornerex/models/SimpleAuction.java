/*
 * Holds an auction's id, name and start time from JSON and passes them through Android parcels,
 * the start time as epoch milliseconds.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SimpleAuction implements Parcelable {
    @SerializedName("id")
    private Integer auctionId;

    @SerializedName("name")
    private String name;

    @SerializedName("starts_at")
    private Date startsAt;

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // auctionId is unboxed and startsAt.getTime is called, so both must be non-null when
        // written; the reader rebuilds the Date from the same millisecond value.
        out.writeInt(auctionId);
        out.writeString(name);
        out.writeLong(startsAt.getTime());
    }

    public SimpleAuction(Parcel in) {
        this.auctionId = in.readInt();
        this.name = in.readString();
        this.startsAt = new Date(in.readLong());
    }

    public static final Parcelable.Creator<SimpleAuction> CREATOR = new SimpleAuction$ParcelCreator();

    public Integer getId() {
        return auctionId;
    }

    public String getName() {
        return name;
    }

    public Date getStartsAt() {
        return startsAt;
    }
}
