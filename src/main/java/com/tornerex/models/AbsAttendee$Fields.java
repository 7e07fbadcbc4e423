/*
 * JSON key strings that AbsAttendee's Gson @SerializedName annotations use, so each field is read
 * and written under one fixed key.
 */
package com.tornerex.models;

public interface AbsAttendee$Fields {

    String USER_ID = "user_id";
    String X = "x";
    String Y = "y";
    String AVATAR_PATH = "avatar_path";
    String AVATAR_PATH_2X = "avatar_path_2x";
    String AVATAR2_PATH = "avatar2_path";
    String AVATAR2_PATH_2X = "avatar2_path_2x";
    String STAFF = "staff";
    String HOST = "host";

}
