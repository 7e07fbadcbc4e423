/*
 * Maps one titled lot list from JSON into read-only fields. The lots keep the array order, and any
 * missing key leaves its field null.
 */
package com.tornerex.models.containers;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Lot;

import java.util.List;

public class LotListContainer {

    @SerializedName(value = "identifier")
    private String identifier;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "lots")
    private List<Lot> lots;

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public List<Lot> getLots() {
        return lots;
    }
}
