/*
 * Gson fills the three fields from the JSON keys id, title and lots_count; the getters only read
 * them, and a missing key leaves null or 0.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

/**
 * One catalog of catalogs.json.
 */
public class CatalogListItem {
    @SerializedName("id") private String id;
    @SerializedName("title") private String title;
    @SerializedName("lots_count") private int lotsCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLotsCount() {
        return lotsCount;
    }
}
