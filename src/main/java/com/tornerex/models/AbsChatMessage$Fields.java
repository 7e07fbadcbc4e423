/*
 * JSON key strings that AbsChatMessage's @SerializedName annotations use. Gson reads and writes
 * each message field under these values, not the Java names.
 */
package com.tornerex.models;

public interface AbsChatMessage$Fields {

    String AUCTION_ID = "auction_id";
    String BODY = "body";
    String ID = "id";
    String MESSAGE_TYPE = "message_type";
    String NAME = "name";
    String RECIPIENT_ID = "recipient_id";
    String USER_ID = "user_id";
    String STAFF = "staff";
    String HOST = "host";
    String SELLER_URL = "seller_url";
    String TAG = "tag";
    String METADATA = "metadata";
    String PERSISTENT = "persistent";
    String IMPORTANT = "important";

}
