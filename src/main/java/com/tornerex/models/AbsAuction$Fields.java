/*
 * JSON key strings that AbsAuction binds to its fields with @SerializedName, one constant per key.
 * Gson reads and writes each field under the string given here, not under the Java field name.
 * Interface fields are implicitly public static final, which lets the annotations use them as
 * compile-time constants. Each value must match the payload's key exactly, spelling included, and
 * changing a string changes which key the field maps to.
 */
package com.tornerex.models;

public interface AbsAuction$Fields {

    String FEE = "fee";
    String NAME = "name";
    String STARTS_AT = "starts_at";
    String USER_ID = "user_id";
    String AUCTION_HOUSE_IMAGE_OR_DEFAULT = "auction_house_image_or_default";
    String AUCTIONEER_IMAGE_OR_DEFAULT = "auctioneer_image_or_default";
    String ID = "id";
    String PODIUM_IMAGE_OR_DEFAULT = "podium_image_or_default";
    String AUCTIONEER_NAME = "auctioneer_name";
    String PARTNER = "partner";
    String COMMUNITY = "community";
    String FEATURED = "featured";
    String OPEN = "open";
    String STARTED = "started";
    String UNSCHEDULABLE = "unschedulable";
    String WAITLIST_ADVANCEABLE = "waitlist_advanceable";
    String WAITLIST_ELIGIBLE = "waitlist_eligible";
    String PROMO_IMAGE = "promo_image";
    String PROMO_IMAGES = "promo_images";
    String RSVPS_COUNT = "rsvps_count";
    String ATTENDEES_COUNT = "attendees_count";
    String RSVP_ACTION = "rsvp_action";
    String UPCOMING_LOTS_COUNT = "upcoming_lots_count";
    String CHANNEL = "channel";
    String GLOBAL_CHANNEL = "global_channel";
    String FREE_US_SHIPPING = "free_us_shipping";
    String STARTING_BID_1 = "starting_bid_1";
    String QUALITY_SELLERS = "quality_sellers";
    String VIP = "vip";
    String VERIFIED_RETAIL = "verified_retail";
    String COMPANY_CURRATED = "company_currated";
    String ACTIVE_LOT = "active_lot";
    String NEXT_ACTIVE_LOT = "next_active_lot";
    /**
     * The constant is named IS_RSVP but its key is rsvp, and AbsAuction binds it to its primitive
     * rsvp field.
     */
    String IS_RSVP = "rsvp";
    String CATEGORY_ID = "category_id";

}
