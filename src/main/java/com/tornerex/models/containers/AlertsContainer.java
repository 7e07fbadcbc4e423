/*
 * Gson target pairing the "total" count with the "lots" list of Lot objects.
 */
package com.tornerex.models.containers;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Lot;

import java.util.List;

public class AlertsContainer {
    @SerializedName(value = "total")
    public long total;

    @SerializedName(value = "lots")
    public List<Lot> lots;
}
