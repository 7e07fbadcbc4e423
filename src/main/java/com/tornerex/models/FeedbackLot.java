/*
 * Carries a lot shown with feedback: id, title, image URLs, buyer and seller names, starting bid,
 * seller reputation and a nested SellerFeedback. Gson fills it from JSON by the SerializedName
 * keys. writeToParcel and the Parcel constructor copy every field in the same fixed order, so a
 * new field has to be added at the same place in both.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedbackLot implements Parcelable {

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "title")
    private String title;
    /**
     * Gson accepts either the "image_urls" key or the alternate with a trailing colon; both fill
     * this list.
     */
    @SerializedName(value = "image_urls", alternate = {"image_urls:"})
    private List<String> mainImages;
    @SerializedName(value = "buyer_name")
    private String buyerName;
    @SerializedName(value = "starting_bid_amount")
    private Long startingBidAmount;
    @SerializedName(value = "seller_name")
    private String sellerName;
    @SerializedName(value = "seller_reputation")
    private String sellerReputation;
    @SerializedName(value = "seller_feedback")
    private SellerFeedback sellerFeedback;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the whole list of image URLs, not a single image.
     */
    public List<String> getMainImage() {
        return mainImages;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public Long getStartingBidAmount() {
        return startingBidAmount;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerReputation() {
        return sellerReputation;
    }

    public SellerFeedback getSellerFeedback() {
        return sellerFeedback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeStringList(this.mainImages);
        dest.writeString(this.buyerName);
        // writeValue tags the value with its type, so a null amount survives the round trip as
        // null instead of failing as a primitive long write would.
        dest.writeValue(this.startingBidAmount);
        dest.writeString(this.sellerName);
        dest.writeString(this.sellerReputation);
        dest.writeParcelable(this.sellerFeedback, 0);
    }

    public FeedbackLot() {
    }

    protected FeedbackLot(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.mainImages = in.createStringArrayList();
        this.buyerName = in.readString();
        // Must use readValue to match the tagged writeValue above; reading a plain long here would
        // shift every later field.
        this.startingBidAmount = (Long) in.readValue(Long.class.getClassLoader());
        this.sellerName = in.readString();
        this.sellerReputation = in.readString();
        // The nested feedback is written with flags 0 and read with its own class loader; a null
        // feedback stays null.
        this.sellerFeedback = in.readParcelable(SellerFeedback.class.getClassLoader());
    }

    public static final Parcelable.Creator<FeedbackLot> CREATOR = new Parcelable.Creator<FeedbackLot>() {

        public FeedbackLot parseFeedbackLot(Parcel parcel) {
            return new FeedbackLot(parcel);
        }

        public FeedbackLot[] newFeedbackLotArray(int size) {
            return new FeedbackLot[size];
        }

        @Override
        public FeedbackLot createFromParcel(Parcel source) {
            return parseFeedbackLot(source);
        }

        @Override
        public FeedbackLot[] newArray(int size) {
            return newFeedbackLotArray(size);
        }
    };
}
