/*
 * Holds three auction lists that Gson fills from the keys "live", "soon" and "today". Unlike the
 * other containers it has setters, so code can replace a list after parsing. Each setter stores
 * the given reference as is, and an absent key leaves its list null rather than empty.
 */
package com.tornerex.models.containers;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Auction;

import java.util.List;

public class LiveAndLaterContainer {

    @SerializedName(value = "live")
    private List<Auction> liveAuctions;

    @SerializedName(value = "soon")
    private List<Auction> soonAuctions;

    @SerializedName(value = "today")
    private List<Auction> todayAuctions;

    public List<Auction> getLiveAuctions() {
        return liveAuctions;
    }

    public void setLiveAuctions(List<Auction> liveAuctions) {
        this.liveAuctions = liveAuctions;
    }

    public List<Auction> getSoonAuctions() {
        return soonAuctions;
    }

    public void setSoonAuctions(List<Auction> soonAuctions) {
        this.soonAuctions = soonAuctions;
    }

    public List<Auction> getTodayAuctions() {
        return todayAuctions;
    }

    public void setTodayAuctions(List<Auction> todayAuctions) {
        this.todayAuctions = todayAuctions;
    }
}
