/*
 * Describes the purchased item: Gson reads it from JSON and it travels through Parcels.
 * PaymentSummary writes it with writeParcelable and passes getName to the Wallet line item
 * builder.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Product implements Parcelable {

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Keys missing from the JSON leave these fields null, because Gson only fills fields after the
     * no-argument constructor has run.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private Image image;

    @SerializedName("seller")
    private String seller;

    @SerializedName("estimated_delivery")
    private String estimatedDelivery;

    public Product() {
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    public String getSeller() {
        return seller;
    }

    public String getEstimatedDelivery() {
        return estimatedDelivery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here (name, image, seller, estimated delivery) must match the constructor's reads
     * exactly, because a Parcel has no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(image, flags);
        dest.writeString(seller);
        dest.writeString(estimatedDelivery);
    }

    protected Product(Parcel in) {
        name = in.readString();
        // Image is itself Parcelable, and its class loader lets the Parcel locate Image's CREATOR.
        image = in.readParcelable(Image.class.getClassLoader());
        seller = in.readString();
        estimatedDelivery = in.readString();
    }
}
