/*
 * Holds a completed payment's summary, which Gson fills from the JSON keys named in each
 * @SerializedName and which travels between Android components as a Parcelable. Only the payment
 * id, payment URL, totals, currency code and standard product id have getters.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CompletedPaymentSummary implements Parcelable {
    @SerializedName(value = "product")
    private Product product;

    @SerializedName(value = "lot_id")
    private long lotId;

    @SerializedName(value = "payment_id")
    private long paymentId;

    @SerializedName(value = "payment_url")
    private String paymentUrl;

    @SerializedName(value = "currency_code")
    private String currencyCode;

    @SerializedName(value = "product_parent_id")
    private long productParentId;

    @SerializedName(value = "standard_product_id")
    private long standardProductId;

    /**
     * Amounts are floats, written with writeFloat and read back with readFloat below.
     */
    @SerializedName(value = "amount_total")
    private float amountTotal;

    @SerializedName(value = "user_paid_gtv_total")
    private float userPaidGtvTotal;

    /**
     * The no-argument constructor lets Gson create the object before it sets the fields from JSON.
     */
    public CompletedPaymentSummary() {

    }

    public long getPaymentId() {
        return paymentId;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public float getAmountTotal() {
        return amountTotal;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getUserPaidGtvTotal() {
        return userPaidGtvTotal;
    }

    public long getStandardProductId() {
        return standardProductId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; a field added to one side
        // only, or moved, shifts every later read.
        dest.writeParcelable(this.product, flags);
        dest.writeLong(this.lotId);
        dest.writeLong(this.paymentId);
        dest.writeString(this.paymentUrl);
        dest.writeString(this.currencyCode);
        dest.writeLong(this.productParentId);
        dest.writeLong(this.standardProductId);
        dest.writeFloat(this.amountTotal);
        dest.writeFloat(this.userPaidGtvTotal);
    }

    protected CompletedPaymentSummary(Parcel in) {
        // Product is read with its own class loader so that its CREATOR can be found, and a null
        // product written by writeParcelable comes back as null.
        this.product = in.readParcelable(Product.class.getClassLoader());
        this.lotId = in.readLong();
        this.paymentId = in.readLong();
        this.paymentUrl = in.readString();
        this.currencyCode = in.readString();
        this.productParentId = in.readLong();
        this.standardProductId = in.readLong();
        this.amountTotal = in.readFloat();
        this.userPaidGtvTotal = in.readFloat();
    }

    /**
     * Parcelable requires this public static CREATOR, which rebuilds objects through the Parcel
     * constructor.
     */
    public static final Creator<CompletedPaymentSummary> CREATOR = new Creator<CompletedPaymentSummary>() {
        public CompletedPaymentSummary createFromParcel(Parcel source) {
            return new CompletedPaymentSummary(source);
        }

        public CompletedPaymentSummary[] newArray(int size) {
            return new CompletedPaymentSummary[size];
        }
    };
}
