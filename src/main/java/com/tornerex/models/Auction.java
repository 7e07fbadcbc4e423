/*
 * Adds timing predicates and a list of imminent lot ids to AbsAuction, and makes it Parcelable. An
 * auction counts as started once DateTimeUtil.millisUntil(getStartsAt()) is negative, as ended
 * once it has started with no upcoming lots and no active lot, and as live between the two.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class Auction extends AbsAuction implements Parcelable {
    @SerializedName(value = "imminent_lot_ids")
    private List<String> imminentLotIds = new ArrayList<String>();

    public boolean isLive() {
        return hasStarted() && !isEnded();
    }

    private boolean hasStarted() {
        return DateTimeUtil.millisUntil(getStartsAt()) < 0;
    }

    public boolean isLiveWithinMinutes(int minutes) {
        // This is also true after the start, because millisUntil is then negative. For example,
        // minutes 5 gives 300000 ms, so a start 120000 ms away qualifies.
        return DateTimeUtil.millisUntil(getStartsAt()) < TimeUnit.MINUTES.toMillis(minutes);
    }

    public boolean isEnded() {
        return hasStarted() && getUpcomingLotsCount() == 0 && getActiveLot() == null;
    }

    // Parcelable Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(imminentLotIds);
    }

    public static final Parcelable.Creator<Auction> CREATOR = new Auction$ParcelCreator();

    Auction(Parcel in) {
        super(in);
        // The field initializer runs after super(in) and before this line, so readList has a list
        // to append to. The list is read after the superclass data, matching the order used in
        // writeToParcel.
        in.readList(imminentLotIds, String.class.getClassLoader());
    }

}
