/*
 * Holds one credit record deserialized by Gson. It stores ids, amount and remaining balance,
 * descriptive text, expiry fields and timestamps as the raw JSON strings, plus a nullable applied
 * flag. Every field carries @Expose and a SerializedName, so each is still read and written when
 * Gson is built to skip fields lacking @Expose. Only getters exist, so values arrive through
 * deserialization. toString combines the id with the amount passed through
 * GeneralUtils.formatAmount.
 */
package com.tornerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tornerex.utils.GeneralUtils;

public class Credit {

    @Expose
    @SerializedName(value = "id")
    private String id;
    @Expose
    @SerializedName(value = "share_id")
    private String shareId;
    @Expose
    @SerializedName(value = "auction_id")
    private String auctionId;
    @Expose
    @SerializedName(value = "lot_id")
    private String lotId;
    @Expose
    @SerializedName(value = "origin_invoice_id")
    private String originInvoiceId;
    @Expose
    @SerializedName(value = "product_id")
    private String productId;
    /**
     * Kept as a string rather than a number, and toString hands it to GeneralUtils.formatAmount
     * unchanged.
     */
    @Expose
    @SerializedName(value = "amount")
    private String amount;
    @Expose
    @SerializedName(value = "explanation")
    private String explanation;
    @Expose
    @SerializedName(value = "remaining")
    private String remaining;
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "title")
    private String title;
    @Expose
    @SerializedName(value = "limitation")
    private String limitation;
    @Expose
    @SerializedName(value = "expiration")
    private String expiration;
    /**
     * A boxed Boolean, so a record without the applied key leaves it null, and unboxing it without
     * a check would throw.
     */
    @Expose
    @SerializedName(value = "applied")
    private Boolean applied;
    @Expose
    @SerializedName(value = "user_id")
    private String userId;
    @Expose
    @SerializedName(value = "reminder_sent_at")
    private String reminderSentAt;
    @Expose
    @SerializedName(value = "promo_code_id")
    private String promoCodeId;
    @Expose
    @SerializedName(value = "expires_at")
    private String expiresAt;
    @Expose
    @SerializedName(value = "updated_at")
    private String updatedAt;
    @Expose
    @SerializedName(value = "created_at")
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getShareId() {
        return shareId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getLotId() {
        return lotId;
    }

    public String getOriginInvoiceId() {
        return originInvoiceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getAmount() {
        return amount;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLimitation() {
        return limitation;
    }

    public String getExpiration() {
        return expiration;
    }

    public Boolean getApplied() {
        return applied;
    }

    public String getUserId() {
        return userId;
    }

    public String getReminderSentAt() {
        return reminderSentAt;
    }

    public String getPromoCodeId() {
        return promoCodeId;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        // For example, id "c1" yields "Credit [c1] $" followed by whatever formatAmount returns
        // for the amount string.
        return "Credit [" + getId() + "] $" + GeneralUtils.formatAmount(getAmount());
    }
}
