/*
 * Groups credits under a title in the credits response. The list starts empty, so a new instance
 * returns an empty list from getCredits, but setCredits can replace it with null.
 */
package com.tornerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Credits$CreditsInGroup {
    @Expose
    @SerializedName(value = "title")
    private String title;
    @Expose
    @SerializedName(value = "credits")
    private List<Credit> credits = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    public void setCredits(List<Credit> credits) {
        this.credits = credits;
    }
}
