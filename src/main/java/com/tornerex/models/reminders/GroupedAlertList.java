/*
 * Holds alert lots split into titled groups, plus an overall total. Gson builds it from JSON, and
 * it moves between components as a Parcelable. The outer list parcels its groups through
 * AlertGroup.CREATOR, so each group writes and reads its own title and lots nested inside the
 * outer list's data. Each class reads its parcel fields in exactly the order it writes them.
 */
package com.tornerex.models.reminders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.lots.Lot;

import java.util.List;

public class GroupedAlertList implements Parcelable {

    /**
     * Taken as sent in the JSON; nothing here computes it from the groups or their lots.
     */
    @SerializedName(value = "total")
    private int total;

    @SerializedName(value = "groups")
    private List<AlertGroup> groups;

    /**
     * Reads groups and then total, mirroring writeToParcel. Swapping the order on either side
     * would misread every field that follows.
     */
    protected GroupedAlertList(Parcel in) {
        groups = in.createTypedArrayList(AlertGroup.CREATOR);
        total = in.readInt();
    }

    public List<AlertGroup> getGroups() {
        return groups;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(groups);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupedAlertList> CREATOR = new Creator<GroupedAlertList>() {
        @Override
        public GroupedAlertList createFromParcel(Parcel in) {
            return new GroupedAlertList(in);
        }

        @Override
        public GroupedAlertList[] newArray(int size) {
            return new GroupedAlertList[size];
        }
    };

    public GroupedAlertList() {
    }

    /**
     * One titled group of lots. It is parcelled as the title and then the lots, and its parcel
     * constructor reads them back in that order.
     */
    public static class AlertGroup implements Parcelable {

        @SerializedName(value = "title")
        private String title;

        @SerializedName(value = "lots")
        private List<Lot> lots;

        public AlertGroup() {
        }

        public List<Lot> getLots() {
            return lots;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Reads title before lots to match writeToParcel below. A null lots list comes back as
         * null.
         */
        protected AlertGroup(Parcel in) {
            this.title = in.readString();
            this.lots  = in.createTypedArrayList(Lot.CREATOR);
        }

        public static final Creator<AlertGroup> CREATOR = new Creator<AlertGroup>() {
            @Override
            public AlertGroup createFromParcel(Parcel in) {
                return new AlertGroup(in);
            }

            @Override
            public AlertGroup[] newArray(int size) {
                return new AlertGroup[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(lots);
        }
    }
}
