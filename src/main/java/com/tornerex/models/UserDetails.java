/*
 * Holds a user's id, name, avatar URL and count of lots sold as Gson fills them from the JSON keys
 * named in each annotation; it has only getters.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Another user's public details (users/{user_id}.json).
 */
public class UserDetails {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("avatar_url") private String avatarUrl;
    /**
     * An int, so a missing key reads as 0.
     */
    @SerializedName("lots_sold") private int lotsSold;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getLotsSold() {
        return lotsSold;
    }
}
