/*
 * Holds product details for a payment summary (name, image, seller, estimated delivery text and
 * sizing ratings), filled by Gson from the annotated JSON keys and carried between components as a
 * Parcel. Image and SizingRatings are nested parcelables that write their own data. Each is read
 * back with its own class's loader so Android can find that class. writeToParcel and the Parcel
 * constructor must keep the same field order, which CREATOR relies on when rebuilding a Product.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.product.SizingRatings;

/**
 * Model class for product information, containing product name, image, seller, delivery info and
 * rating info.
 */
public class Product implements Parcelable
{
    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "image")
    private Image image;

    @SerializedName(value = "seller")
    private String seller;

    @SerializedName(value = "estimated_delivery")
    private String estimatedDelivery;

    @SerializedName(value = "sizing_ratings")
    private SizingRatings sizingRatings;

    /**
     * Gson fills fields on an instance made here, so any field missing from the JSON stays null.
     */
    public Product()
    {
        // GSON-required
    }

    /**
     * Product name.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Product image.
     *
     * @return the image
     */
    public Image getImage()
    {
        return image;
    }

    /**
     * Product seller.
     *
     * @return the seller
     */
    public String getSeller()
    {
        return seller;
    }

    /**
     * Product sizing ratings.
     *
     * @return the sizing ratings
     */
    public SizingRatings getSizingRatings()
    {
        return sizingRatings;
    }

    /**
     * Estimated delivery date.
     *
     * @return the estimated delivery date
     */
    public String getEstimatedDelivery()
    {
        return estimatedDelivery;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        // writeParcelable records the object's class name before its data, so readParcelable can
        // rebuild the right type, and a null image is written as a null marker.
        dest.writeParcelable(image, flags);
        dest.writeString(seller);
        dest.writeString(estimatedDelivery);
        dest.writeParcelable(sizingRatings, flags);
    }

    protected Product(Parcel in)
    {
        // Order here mirrors writeToParcel: name, image, seller, delivery, ratings; swapping two
        // string reads would silently exchange their values.
        name = in.readString();
        image = in.readParcelable(Image.class.getClassLoader());
        seller = in.readString();
        estimatedDelivery = in.readString();
        sizingRatings = in.readParcelable(SizingRatings.class.getClassLoader());
    }

    public static final Creator<Product> CREATOR = new Creator<Product>()
    {
        @Override
        public Product createFromParcel(Parcel source)
        {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size)
        {
            return new Product[size];
        }
    };
}
