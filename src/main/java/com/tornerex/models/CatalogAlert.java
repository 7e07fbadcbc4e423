package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

/**
 * An alert for a specific lot
 */
public class CatalogAlert {
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "lot_id")
    public String lotId;

    @SerializedName(value = "user_id")
    public String userId;

    /**
     * Create a CatalogAlert object from a lot model
     */
    public static CatalogAlert from(Lot lot) {
        // Only lotId is filled; id and userId stay null. A null lot throws on getId.
        CatalogAlert notification = new CatalogAlert();
        notification.lotId = lot.getId();
        return notification;
    }
}
