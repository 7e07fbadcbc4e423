/*
 * Maps a Gson response of titled groups of lots plus a total into GroupedAlertList and its nested
 * AlertGroup, and lets both travel through Android Parcels. Each class writes its fields in a
 * fixed order, and its Parcel constructor reads them back in that order. The outer list hands each
 * group to AlertGroup.CREATOR, which in turn hands each lot to Lot.CREATOR, so a whole tree of
 * groups and lots is rebuilt from one parcel.
 */
package com.tornerex.model.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Lot;

import java.util.List;

public class GroupedAlertList implements Parcelable {

    @SerializedName("groups")
    private List<AlertGroup> groups;

    @SerializedName("total")
    private int total;

    public GroupedAlertList() {
    }

    public List<AlertGroup> getGroups() {
        return groups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.groups);
        dest.writeInt(this.total);
    }

    protected GroupedAlertList(Parcel in) {
        // Reading with AlertGroup.CREATOR pairs with writeTypedList in writeToParcel; the group
        // list comes first and the total after it, so these two reads cannot be swapped.
        this.groups = in.createTypedArrayList(AlertGroup.CREATOR);
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<GroupedAlertList> CREATOR = new Parcelable.Creator<GroupedAlertList>() {
        @Override
        public GroupedAlertList createFromParcel(Parcel source) {
            return new GroupedAlertList(source);
        }

        @Override
        public GroupedAlertList[] newArray(int size) {
            return new GroupedAlertList[size];
        }
    };

    public static class AlertGroup implements Parcelable {

        @SerializedName("title")
        private String title;

        @SerializedName("lots")
        private List<Lot> lots;

        public AlertGroup() {
        }

        public List<Lot> getLots() {
            return lots;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeTypedList(this.lots);
        }

        protected AlertGroup(Parcel in) {
            // The title is read first because writeToParcel writes it before the lots; swapping
            // these reads would misparse every following field of the parcel.
            this.title = in.readString();
            this.lots = in.createTypedArrayList(Lot.CREATOR);
        }

        public static final Parcelable.Creator<AlertGroup> CREATOR = new Parcelable.Creator<AlertGroup>() {
            @Override
            public AlertGroup createFromParcel(Parcel source) {
                return new AlertGroup(source);
            }

            @Override
            public AlertGroup[] newArray(int size) {
                return new AlertGroup[size];
            }
        };
    }
}
