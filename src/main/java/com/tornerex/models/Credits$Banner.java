/*
 * Holds the banner's raw html string from the credits JSON, with a plain getter and setter.
 */
package com.tornerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Credits$Banner {
    @Expose
    @SerializedName(value = "html")
    private String html;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
