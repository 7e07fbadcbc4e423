/*
 * Describes a named, possibly expandable group of CatalogGroupItem entries, mapped from JSON by
 * Gson and sent through Parcels. The Parcel layout is the name, then expandable as an int, then
 * the typed item list. The Parcel constructor must read these in that same order.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CatalogGroup implements Parcelable {
    @SerializedName(value = "name")
    protected String mName;
    @SerializedName(value = "expandable")
    protected boolean mExpandable;
    @SerializedName(value = "catalogs")
    protected List<CatalogGroupItem> mCatalogs;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isExpandable() {
        return mExpandable;
    }

    public void setExpandable(boolean expandable) {
        mExpandable = expandable;
    }

    public List<CatalogGroupItem> getCatalogs() {
        return mCatalogs;
    }

    public void setCatalogs(List<CatalogGroupItem> catalogs) {
        mCatalogs = catalogs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        // The boolean goes out as 1 or 0, and the reader compares with 1, so true survives the
        // round trip.
        dest.writeInt(mExpandable?1:0);
        dest.writeTypedList(mCatalogs);
    }

    public CatalogGroup(Parcel parcel) {
        mName = parcel.readString();
        mExpandable = parcel.readInt()==1;
        // A fresh list is needed because readTypedList fills a list it is given rather than
        // creating one.
        mCatalogs = new ArrayList<>();
        parcel.readTypedList(mCatalogs, CatalogGroupItem.CREATOR);
    }

    public static final Creator<CatalogGroup> CREATOR = new CatalogGroup$ParcelCreator();
}
