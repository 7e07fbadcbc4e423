/*
 * Carries one titled group of future auctions parsed by Gson. "auctions" is a JSON array of
 * arrays, so each inner list is a separate group, and both levels keep the JSON order; any missing
 * key leaves null.
 */
package com.tornerex.models.containers;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.FutureAuction;

import java.util.List;

public class FutureAuctionListContainer {

    @SerializedName(value = "identifier")
    private String identifier;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "auctions")
    private List<List<FutureAuction>> auctionListList;

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public List<List<FutureAuction>> getAuctionListList() {
        return auctionListList;
    }

}
