/*
 * Holds a Gson-mapped list of alert lots and a total count, and carries both across Android
 * Parcels. writeToParcel writes the lots and then the total, and the Parcel constructor reads them
 * back in that same order, rebuilding each lot through Lot.CREATOR.
 */
package com.tornerex.model.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Lot;

import java.util.List;

public class AlertList implements Parcelable {

    @SerializedName("lots")
    private List<Lot> lots;

    @SerializedName("total")
    private int total;

    public AlertList() {
    }

    public List<Lot> getLots() {
        return lots;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.lots);
        dest.writeInt(this.total);
    }

    /**
     * Parcel fields carry no names, so these reads must keep the exact order of writeToParcel.
     */
    protected AlertList(Parcel in) {
        this.lots = in.createTypedArrayList(Lot.CREATOR);
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<AlertList> CREATOR = new Parcelable.Creator<AlertList>() {
        @Override
        public AlertList createFromParcel(Parcel source) {
            return new AlertList(source);
        }

        @Override
        public AlertList[] newArray(int size) {
            return new AlertList[size];
        }
    };
}
