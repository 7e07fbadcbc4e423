/*
 * Holds a lot's fields as Gson fills them from the JSON keys named in each @SerializedName, and
 * passes through a Parcel by writing that same JSON as one string and reading it back with the
 * shared Gson. Only the alert flag and its count can change after parsing; both alert setters
 * write the one alert field, and the count moves by setter or one step at a time.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A lot as the older screens and REST client read it (String id). Parcelled as its JSON.
 */
public class Lot implements Parcelable {
    @SerializedName("id") private String id;
    @SerializedName("title") private String title;
    @SerializedName("user_id") private String userId;
    @SerializedName("auction_id") private String auctionId;
    @SerializedName("main_image") private String mainImage;
    @SerializedName("main_image_width") private int mainImageWidth;
    @SerializedName("main_image_height") private int mainImageHeight;
    /**
     * Lists stay null when the JSON lacks the key; nothing here replaces them with empty lists.
     */
    @SerializedName("image_urls") private List<String> imageUrls;
    @SerializedName("condition") private String condition;
    @SerializedName("product_material") private String productMaterial;
    @SerializedName("seller_name") private String sellerName;
    /**
     * Boxed Long, so it stays null when the key is absent, unlike the int, double and boolean
     * fields, which default to 0 or false.
     */
    @SerializedName("seller_positive_feedback_count") private Long sellerPositiveFeedbackCount;
    @SerializedName("shipping_price_local") private double shippingPriceLocal;
    @SerializedName("taxonomy_values") private List<String> taxonomyValues;
    @SerializedName("active") private boolean active;
    @SerializedName("can_buy_now") private boolean canBuyNow;
    @SerializedName("alert") private boolean alert;
    @SerializedName("alerts_count") private int alertsCount;
    @SerializedName("description") private String description;
    @SerializedName("facets_list") private ArrayList<ArrayList<String>> facetsList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getMainImage() {
        return mainImage;
    }

    public int getMainImageWidth() {
        return mainImageWidth;
    }

    public int getMainImageHeight() {
        return mainImageHeight;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getCondition() {
        return condition;
    }

    public String getProductMaterial() {
        return productMaterial;
    }

    public String getSellerName() {
        return sellerName;
    }

    public Long getSellerPositiveFeedbackCount() {
        return sellerPositiveFeedbackCount;
    }

    public double getShippingPriceLocal() {
        return shippingPriceLocal;
    }

    public List<String> getTaxonomyValues() {
        return taxonomyValues;
    }

    public boolean isActive() {
        return active;
    }

    public boolean canBuyNow() {
        return canBuyNow;
    }

    /**
     * hasAlert and getAlert both return the same field.
     */
    public boolean hasAlert() {
        return alert;
    }

    public boolean getAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    /**
     * Same effect as setAlert; both write the one alert field.
     */
    public void setHasAlert(boolean alert) {
        this.alert = alert;
    }

    public int getAlertsCount() {
        return alertsCount;
    }

    public void setAlertsCount(int alertsCount) {
        this.alertsCount = alertsCount;
    }

    /**
     * No upper bound is applied, unlike decrementAlertCount.
     */
    public void incrementAlertCount() {
        alertsCount++;
    }

    /**
     * Never below zero.
     */
    public void decrementAlertCount() {
        // E.g. a count of 3 becomes 2, while 0 stays 0.
        if (alertsCount > 0) {
            alertsCount--;
        }
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<ArrayList<String>> getFacetsList() {
        return facetsList;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested lists included, goes in as one JSON string; flags are not used,
        // and the creator must read it back with the same Gson so the keys match.
        dest.writeString(GsonUtil.getGson().toJson(this));
    }

    public static final Creator<Lot> CREATOR = new Creator<Lot>() {
        @Override
        public Lot createFromParcel(Parcel source) {
            // Reads the single string writeToParcel wrote; fields absent from that JSON keep their
            // Java defaults.
            return GsonUtil.getGson().fromJson(source.readString(), Lot.class);
        }

        @Override
        public Lot[] newArray(int size) {
            return new Lot[size];
        }
    };
}
