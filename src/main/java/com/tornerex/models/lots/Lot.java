/*
 * Holds a lot as Gson reads it from the JSON keys in each @SerializedName, or as built from a
 * catalog product, which fills only ids, prices, image, reminder state and the buy-now flag and
 * leaves the rest null, zero or false. Most getters return fields as stored; colors, sizes and
 * facets are joined into display text, and the shipping line is built from string resources. The
 * alert flag and count are the only mutable state, and the lot crosses a Parcel as one JSON string
 * written and read with the shared Gson.
 */
package com.tornerex.models.lots;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tornerex.R;
import com.tornerex.domain.model.user.User;
import com.tornerex.features.payflow.model.Upsell;
import com.tornerex.features.payflow.model.Variation;
import com.tornerex.models.catalogs.Catalog;
import com.tornerex.models.product.SizingRatings;
import com.tornerex.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A lot as the REST API returns it. Prices come formatted with their currency symbol. It travels in
 * a Parcel as its JSON.
 */
public class Lot implements Parcelable {
    /**
     * A long; a missing key leaves 0, which hasValidId treats as no lot.
     */
    @SerializedName("id") private long id;
    @SerializedName("product_parent_id") private long productParentId;
    @SerializedName("standard_product_id") private long standardProductId;
    @SerializedName("user_id") private String userId;
    @SerializedName("seller_name") private String sellerName;
    @SerializedName("seller_lots_sold") private int sellerLotsSold;
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("main_image") private String mainImage;
    @SerializedName("image_urls") private List<String> imageUrls;
    @SerializedName("colors") private List<String> colors;
    @SerializedName("sizes") private List<String> sizes;
    /**
     * Facet name to its values; getFacetsList flattens it for display in the map's iteration
     * order.
     */
    @SerializedName("facets") private Map<String, List<String>> facets;
    @SerializedName("sizing_ratings") private SizingRatings sizingRatings;
    @SerializedName("ratings_average") private String ratingsAverage;
    @SerializedName("ratings_count") private String ratingsCount;
    /**
     * Prices are display strings with the currency symbol; no arithmetic is done on them here.
     */
    @SerializedName("retail_price_with_symbol") private String retailPriceWithSymbol;
    @SerializedName("buy_now_price_with_symbol") private String buyNowPriceWithSymbol;
    @SerializedName("starting_bid_amount_with_symbol") private String startingBidAmountWithSymbol;
    @SerializedName("you_save_percentage") private String youSavePercentage;
    @SerializedName("when_starting_in_words") private String whenStartingInWords;
    @SerializedName("variations") private List<Variation> variations;
    @SerializedName("variations_text") private String variationsText;
    @SerializedName("show_retail_price") private boolean showRetailPrice;
    @SerializedName("can_buy_now") private boolean canBuyNow;
    @SerializedName("can_currently_buy_now") private boolean canCurrentlyBuyNow;
    @SerializedName("hide_reminder") private boolean hideReminder;
    @SerializedName("alert") private boolean alert;
    @SerializedName("alerts_count") private int alertsCount;
    /**
     * Null when the JSON has no timed_deal key.
     */
    @SerializedName("timed_deal") private TimedDeal timedDeal;
    @SerializedName("shipping_price_with_symbol") private String shippingPriceWithSymbol;
    @SerializedName("new_guarantee") private String newGuarantee;
    @SerializedName("upsells") private List<Upsell> upsells;

    /**
     * A catalog product as a lot: its ids, prices, image and reminder state.
     */
    public Lot(Catalog.Product product) {
        // Only these fields come from the product; title, seller, description and the other
        // JSON-only fields stay null or 0.
        id = product.getLotId();
        productParentId = product.getProductParentId();
        buyNowPriceWithSymbol = product.getPrice();
        retailPriceWithSymbol = product.getRetailPrice();
        // Without an image the main image stays null; with one, the medium style's URL is used.
        if (product.getImage() != null) {
            mainImage = product.getImage().getStyles().getMedium();
        }
        alert = product.getAlert();
        alertsCount = product.getReminderCount();
        // The product's actions value becomes canBuyNow; canCurrentlyBuyNow stays false.
        canBuyNow = product.getActions();
    }

    /**
     * Ids start at 1.
     */
    public static boolean hasValidId(long id) {
        // E.g. 0 or -1 gives false, 1 gives true.
        return id > 0;
    }

    public long getId() {
        return id;
    }

    public long getProductParentId() {
        return productParentId;
    }

    public long getStandardProductId() {
        return standardProductId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public int getSellerLotsSold() {
        return sellerLotsSold;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMainImage() {
        return mainImage;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * The colors as one text, e.g. "Olive, Navy"; null when the lot has none listed.
     */
    public String getColors() {
        // A null list gives null, while an empty list joins to an empty string.
        return colors == null ? null : TextUtils.join(", ", colors);
    }

    /**
     * The sizes as one text, e.g. "8, 9, 10"; empty when the lot has no sizes.
     */
    public String getSizes() {
        // A null sizes list returns null; an empty list joins to an empty string.
        return sizes == null ? null : TextUtils.join(", ", sizes);
    }

    /**
     * Each facet as a [name, values] pair, values joined with ", ".
     */
    public List<List<String>> getFacetsList() {
        // A new list on each call, empty when facets is null, so callers never get null.
        List<List<String>> pairs = new ArrayList<>();
        if (facets != null) {
            for (Map.Entry<String, List<String>> facet : facets.entrySet()) {
                List<String> pair = new ArrayList<>();
                pair.add(facet.getKey());
                // Null values become "", so each pair has two entries; e.g. color with [Red, Blue]
                // becomes [color, "Red, Blue"].
                pair.add(facet.getValue() == null ? "" : android.text.TextUtils.join(", ", facet.getValue()));
                pairs.add(pair);
            }
        }
        return pairs;
    }

    public SizingRatings getSizingRatings() {
        return sizingRatings;
    }

    public String getRatingsAverage() {
        return ratingsAverage;
    }

    public String getRatingsCount() {
        return ratingsCount;
    }

    public String getRetailPriceWithSymbol() {
        return retailPriceWithSymbol;
    }

    public String getBuyNowPriceWithSymbol() {
        return buyNowPriceWithSymbol;
    }

    public String getStartingBidAmountWithSymbol() {
        return startingBidAmountWithSymbol;
    }

    public String getYouSavePercentage() {
        return youSavePercentage;
    }

    public String getWhenStartingInWords() {
        return whenStartingInWords;
    }

    public List<Variation> getVariations() {
        return variations;
    }

    public String getVariationsText() {
        return variationsText;
    }

    public boolean shouldShowRetailPrice() {
        return showRetailPrice;
    }

    public boolean canBuyNow() {
        return canBuyNow;
    }

    public boolean canCurrentlyBuyNow() {
        return canCurrentlyBuyNow;
    }

    public boolean isHideReminder() {
        return hideReminder;
    }

    public boolean hasAlert() {
        return alert;
    }

    /**
     * The flag and the count are set separately; changing one does not change the other.
     */
    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public int getAlertsCount() {
        return alertsCount;
    }

    public void setAlertsCount(int alertsCount) {
        this.alertsCount = alertsCount;
    }

    public void incrementAlertCount() {
        // No upper bound is applied, unlike the decrement.
        alertsCount++;
    }

    /**
     * Never below zero.
     */
    public void decrementAlertCount() {
        // Math.max holds the floor; e.g. 0 stays 0 and 2 becomes 1.
        alertsCount = Math.max(0, alertsCount - 1);
    }

    public TimedDeal getTimedDeal() {
        return timedDeal;
    }

    /**
     * What shipping costs, and where to when the user's country is known.
     */
    public String getShippingDescription(User user, Context context) {
        // The destination form is used only when a user with a non-empty country is given;
        // otherwise the price-only text is returned.
        if (user != null && !TextUtils.isEmpty(user.getCountry())) {
            return context.getString(R.string.lot_shipping_description_to, shippingPriceWithSymbol, user.getCountry());
        }
        return context.getString(R.string.lot_shipping_description, shippingPriceWithSymbol);
    }

    /**
     * The buyer protection text.
     */
    public String getNewGuarantee() {
        return newGuarantee;
    }

    /**
     * The special offers that can be added at checkout.
     */
    public List<Upsell> getUpsells() {
        return upsells;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested lists and maps included, becomes one JSON string; flags are not
        // used.
        dest.writeString(GsonUtil.getGson().toJson(this));
    }

    public static final Creator<Lot> CREATOR = new Creator<Lot>() {
        @Override
        public Lot createFromParcel(Parcel source) {
            // Reads back the string writeToParcel wrote with the same Gson, so the @SerializedName
            // keys match on both sides.
            return GsonUtil.getGson().fromJson(source.readString(), Lot.class);
        }

        @Override
        public Lot[] newArray(int size) {
            return new Lot[size];
        }
    };
}
