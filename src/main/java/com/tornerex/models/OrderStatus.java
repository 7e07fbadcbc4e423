/*
 * Holds one order's status as Gson reads it from JSON, using the key names in Fields, and copies
 * part of that status across Android Parcels. Gson fills every annotated field. The Parcel
 * constructor and writeToParcel move only feedback, shipment status, the canceled and refunded
 * strings, the two flags, the tracking link and the snad reasons, in one fixed order. A copy made
 * through a Parcel therefore comes back with every other field null or false. CREATOR is the entry
 * point Android uses to rebuild an instance, and it ends in the Parcel constructor.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStatus implements Parcelable {

    /**
     * Read only through isCancelableByBuyer and set by no method, so its value comes from JSON or
     * from a Parcel.
     */
    @SuppressWarnings("unused")
    @SerializedName(value = Fields.CANCELABLE_BY_BUYER)
    private boolean cancelableByBuyer;
    @SerializedName(value = Fields.PAID_AT)
    private Date paidAt;
    @SerializedName(value = Fields.CANCELABLE_AT)
    private Date cancelableAt;
    /**
     * Sent with writeParcelable and received with readParcelable, so OrderFeedback must itself
     * implement Parcelable.
     */
    @SerializedName(value = Fields.FEEDBACK)
    private OrderFeedback orderFeedback;
    @SerializedName(value = Fields.TRACKING_URL)
    private String trackingUrl;
    @SerializedName(value = Fields.MAIN_IMAGE_URL)
    private String mainImageUrl;
    /**
     * lotPaid and shippedAt are plain string lists from JSON; neither is written to or read from a
     * Parcel.
     */
    @SuppressWarnings("unused")
    @SerializedName(value = Fields.LOT_PAID)
    private List<String> lotPaid;
    @SuppressWarnings("unused")
    @SerializedName(value = Fields.SHIPPED_AT)
    private List<String> shippedAt;
    /**
     * Sent through the Parcel like orderFeedback, so ShipmentStatus must also implement
     * Parcelable.
     */
    @SerializedName(value = Fields.SHIPMENT_STATUS)
    private ShipmentStatus shipmentStatus;
    @SerializedName(value = Fields.ADDRESS_CHANGE_REQUEST_ENABLED)
    private boolean addressChangeRequestEnabled;
    @SerializedName(value = Fields.LOT_CANCELED_DATE)
    private String lotCanceledDate;
    @SerializedName(value = Fields.LOT_REFUNDED_AMOUNT)
    private String lotRefundedAmount;
    @SerializedName(value = Fields.LOT_REFUNDED_DATE)
    private String lotRefundedDate;
    @SerializedName(value = Fields.INVOICE_DISPUTE)
    private List<String> invoiceDispute;
    @SerializedName(value = Fields.ADDRESS_CHANGE_REQUEST)
    private List<String> addressChangeRequests;
    /**
     * Each list entry is one JSON object read as string keys to string values. questions has a
     * getter but no setter and does not travel through a Parcel, while snadReasons does.
     */
    @SerializedName(value = Fields.QUESTIONS)
    private List<Map<String, String>> questions;
    @SerializedName(value = Fields.SNAD_REASONS)
    private List<Map<String, String>> snadReasons;
    @SerializedName(value = Fields.CAN_TRACK)
    private boolean canTrack;

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Parcel reads are positional, so
     * every read here must follow the write order there; swapping two reads would shift every
     * later value onto the wrong field.
     */
    public OrderStatus(final Parcel in) {
        orderFeedback = in.readParcelable(OrderFeedback.class.getClassLoader());
        shipmentStatus = in.readParcelable(ShipmentStatus.class.getClassLoader());
        lotCanceledDate = in.readString();
        lotRefundedDate = in.readString();
        lotRefundedAmount = in.readString();
        // A boolean travels as one byte, and any nonzero byte reads as true; writeToParcel only
        // writes 1 or 0.
        canTrack = in.readByte() != 0;
        trackingUrl = in.readString();
        cancelableByBuyer = in.readByte() != 0;

        // snadReasons is never null after this constructor, because a written count of 0 still
        // yields an empty list. Example: count 1, map size 2, then k1, v1, k2, v2 gives one map
        // holding two entries.
        snadReasons = new ArrayList<>();
        final int snadSize = in.readInt();
        for (int i = 0; i < snadSize; i++) {
            final Map<String, String> map = new HashMap<>();

            final int stringMapSize = in.readInt();
            for (int x = 0; x < stringMapSize; x++) {
                // The key is read before the value because Java evaluates arguments left to right,
                // which matches the key-then-value write order; a duplicate key within one map
                // keeps its last value.
                map.put(in.readString(), in.readString());
            }

            snadReasons.add(map);
        }
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public void setPaidAt(final Date paidAt) {
        this.paidAt = paidAt;
    }

    public Date getCancelableAt() {
        return cancelableAt;
    }

    public void setCancelableAt(final Date cancelableAt) {
        this.cancelableAt = cancelableAt;
    }

    public OrderFeedback getOrderFeedback() {
        return orderFeedback;
    }

    public void setOrderFeedback(final OrderFeedback orderFeedback) {
        this.orderFeedback = orderFeedback;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(final String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(final String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public List<String> getLotPaid() {
        return lotPaid;
    }

    public void setLotPaid(final List<String> lotPaid) {
        this.lotPaid = lotPaid;
    }

    public List<String> getShippedAt() {
        return shippedAt;
    }

    public void setShippedAt(final List<String> shippedAt) {
        this.shippedAt = shippedAt;
    }

    public ShipmentStatus getShipmentStatus() {
        return shipmentStatus;
    }

    public void setShipmentStatus(final ShipmentStatus shipmentStatus) {
        this.shipmentStatus = shipmentStatus;
    }

    public boolean isAddressChangeRequestEnabled() {
        return addressChangeRequestEnabled;
    }

    public void setAddressChangeRequestEnabled(final boolean addressChangeRequestEnabled) {
        this.addressChangeRequestEnabled = addressChangeRequestEnabled;
    }

    public String getLotCanceledDate() {
        return lotCanceledDate;
    }

    public void setLotCanceledDate(final String lotCanceledDate) {
        this.lotCanceledDate = lotCanceledDate;
    }

    public String getLotRefundedAmount() {
        return lotRefundedAmount;
    }

    public void setLotRefundedAmount(final String lotRefundedAmount) {
        this.lotRefundedAmount = lotRefundedAmount;
    }

    public String getLotRefundedDate() {
        return lotRefundedDate;
    }

    public void setLotRefundedDate(final String lotRefundedDate) {
        this.lotRefundedDate = lotRefundedDate;
    }

    public List<String> getInvoiceDispute() {
        return invoiceDispute;
    }

    public void setInvoiceDispute(final List<String> invoiceDispute) {
        this.invoiceDispute = invoiceDispute;
    }

    public List<String> getAddressChangeRequests() {
        return addressChangeRequests;
    }

    public void setAddressChangeRequests(final List<String> addressChangeRequests) {
        this.addressChangeRequests = addressChangeRequests;
    }

    public List<Map<String, String>> getQuestions() {
        return questions;
    }

    public List<Map<String, String>> getSnadReasons() {
        return snadReasons;
    }

    public boolean getIsCanTrack() {
        return canTrack;
    }

    public boolean isCancelableByBuyer() {
        return cancelableByBuyer;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them; a new field must be
     * added at the same position in both methods.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeParcelable stores the object's class name along with its data, and a null is
        // written as a marker that reads back as null.
        dest.writeParcelable(orderFeedback, flags);
        dest.writeParcelable(shipmentStatus, flags);
        dest.writeString(lotCanceledDate);
        dest.writeString(lotRefundedDate);
        dest.writeString(lotRefundedAmount);
        dest.writeByte((byte) (canTrack ? 1 : 0));
        // trackingUrl sits between the two flag bytes, so the constructor must read it between
        // them as well.
        dest.writeString(trackingUrl);
        dest.writeByte((byte) (cancelableByBuyer ? 1 : 0));
        // A null snadReasons is written the same way as an empty list.
        // Example: [{"a":"b"}, {}] is written as 2, 1, "a", "b", 0.
        final List<Map<String, String>> reasons =
                snadReasons != null ? snadReasons : new ArrayList<Map<String, String>>();
        dest.writeInt(reasons.size());
        for (final Map<String, String> map : reasons) {
            dest.writeInt(map.size());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    /**
     * Android's Parcelable contract requires this public static field. createFromParcel and
     * newArray forward to parseParcel and createArray, which call the Parcel constructor or
     * allocate an empty array of the given size.
     */
    public static final Parcelable.Creator<OrderStatus> CREATOR
            = new Parcelable.Creator<OrderStatus>() {
        public OrderStatus parseParcel(final Parcel in) {
            return new OrderStatus(in);
        }

        public OrderStatus[] createArray(final int size) {
            return new OrderStatus[size];
        }

        @Override
        public OrderStatus createFromParcel(final Parcel in) {
            return parseParcel(in);
        }

        @Override
        public OrderStatus[] newArray(final int size) {
            return createArray(size);
        }
    };

    /**
     * JSON key names used by the SerializedName annotations; ADDRESS_CHANGE_REQUEST binds
     * addressChangeRequests to the key "acr".
     */
    public interface Fields {
        String PAID_AT = "paid_at";
        String CANCELABLE_AT = "cancelable_at";
        String FEEDBACK = "feedback";
        String TRACKING_URL = "tracking_url";
        String MAIN_IMAGE_URL = "main_image_url";
        String LOT_PAID = "lot_paid";
        String SHIPPED_AT = "shipped_at";
        String SHIPMENT_STATUS = "shipment_status";
        String ADDRESS_CHANGE_REQUEST_ENABLED = "address_change_request_enabled";
        String LOT_CANCELED_DATE = "lot_canceled_date";
        String LOT_REFUNDED_AMOUNT = "lot_refunded_amount";
        String LOT_REFUNDED_DATE = "lot_refunded_date";
        String CANCELABLE_BY_BUYER = "cancelable_by_buyer";
        String INVOICE_DISPUTE = "invoice_dispute";
        String ADDRESS_CHANGE_REQUEST = "acr";
        String QUESTIONS = "questions";
        String SNAD_REASONS = "snad_reasons";
        String CAN_TRACK = "can_track";
    }
}
