/*
 * JSON key strings that AbsUser's @SerializedName annotations use. Gson reads and writes each user
 * field under these values, not the Java names, so each value must match the payload key exactly.
 */
package com.tornerex.models;

public interface AbsUser$Fields {

    String COUNTRY = "country";
    String CREATED_AT = "created_at";
    String FACEBOOK_ID = "facebook_id";
    String GENDER = "gender";
    String ID = "id";
    String NAME = "name";
    String EMAIL = "email";
    String SECRET = "secret";
    String INVITATION_CODE = "invitation_code";
    String LOTS_WON_COUNT = "lots_won_count";
    String PHONE_NUMBER = "phone_number";
    String BIDS_COUNT = "bids_count";
    String FIRST_LOT_PAID_AT = "first_lot_paid_at";
    String TIME_ZONE = "time_zone";
    String NEEDS_BID_WARNING = "needs_bid_warning";

}
