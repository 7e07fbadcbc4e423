/*
 * Top-level credits response: an optional banner plus a list of titled credit groups, each holding
 * Credit records. The groups list starts empty, and Gson can keep that default when the key is
 * missing because the class has an implicit no-arg constructor.
 */
package com.tornerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Credits {

    @Expose
    @SerializedName(value = "banner")
    private Credits$Banner banner;
    @Expose
    @SerializedName(value = "credits_in_groups")
    private List<Credits$CreditsInGroup> creditsInGroups = new ArrayList<>();

    public List<Credits$CreditsInGroup> getCreditsInGroups() {
        return creditsInGroups;
    }

    public void setCreditsInGroups(List<Credits$CreditsInGroup> creditsInGroups) {
        this.creditsInGroups = creditsInGroups;
    }

    public Credits$Banner getBanner() {
        return banner;
    }

    public void setBanner(Credits$Banner banner) {
        this.banner = banner;
    }
}
