/*
 * Holds a page of alert lots and their total count. Gson fills it from JSON through the serialized
 * names, and it moves between Android components as a Parcelable. The parcel constructor reads
 * fields in the order writeToParcel writes them: lots, then total.
 */
package com.tornerex.models.reminders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.lots.Lot;

import java.util.List;

public class AlertList implements Parcelable {

    @SerializedName(value = "total")
    private int total;

    @SerializedName(value = "lots")
    private List<Lot> lots;

    public AlertList() { }

    public int getTotal() {
        return total;
    }

    public List<Lot> getLots() {
        return lots;
    }

    /**
     * Must read in writeToParcel's order. A null lots list written as a typed list comes back as
     * null.
     */
    protected AlertList(Parcel in) {
        lots = in.createTypedArrayList(Lot.CREATOR);
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(lots);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlertList> CREATOR = new Creator<AlertList>() {
        @Override
        public AlertList createFromParcel(Parcel in) {
            return new AlertList(in);
        }

        @Override
        public AlertList[] newArray(int size) {
            return new AlertList[size];
        }
    };
}
