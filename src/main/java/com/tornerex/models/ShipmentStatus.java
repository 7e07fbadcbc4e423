/*
 * Holds a shipment's status text, status date and an estimate flag from JSON, plus a shortened
 * status. Only the short status and the flag go into a parcel, so an object rebuilt from one has
 * null status and date.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ShipmentStatus implements Parcelable {
    @SerializedName(ShipmentStatus$Fields.STATUS)
    private String status;

    @SerializedName(ShipmentStatus$Fields.STATUS_DATE)
    private Date statusDate;

    @SerializedName(ShipmentStatus$Fields.SHOW_SHIPMENT_ESTIMATE)
    private boolean showShipmentEstimate;

    private String shortStatus;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The short status is derived from status on first write if never set; status must then be
        // non-null, since setShortStatus calls startsWith on it.
        if (shortStatus == null) {
            setShortStatus(status);
        }
        parcel.writeString(shortStatus);
        // Stored as byte 1 or 0 and read back as true for any nonzero byte.
        parcel.writeByte((byte) (showShipmentEstimate ? 1 : 0));
    }

    public ShipmentStatus(Parcel in) {
        this.shortStatus = in.readString();
        this.showShipmentEstimate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShipmentStatus> CREATOR = new ShipmentStatus$ParcelCreator();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(Date statusDate) {
        this.statusDate = statusDate;
    }

    public boolean isShowShipmentEstimate() {
        return showShipmentEstimate;
    }

    public void setShowShipmentEstimate(boolean showShipmentEstimate) {
        this.showShipmentEstimate = showShipmentEstimate;
    }

    public void setShortStatus(String status){
        // Case-sensitive prefix match: Shipped by ground becomes Shipped, No Shipment yet becomes
        // Preparing for ship, and Delivered is kept as is.
        if (status.startsWith("Shipped")) {
            this.shortStatus = "Shipped";
        } else if (status.startsWith("No Shipment"))  {
            this.shortStatus = "Preparing for ship";
        } else {
           this.shortStatus = status;
        }
    }

    public String getShortStatus() {
        return shortStatus;
    }
}
