/*
 * String constants naming credit JSON keys. Credit annotates its fields with literal strings,
 * several matching these values, instead of referencing them.
 */
package com.tornerex.models;

public interface Credit$Fields {
    public static final String ID = "id";
    public static final String SHARE_ID = "share_id";
    public static final String AUCTION_ID = "auction_id";
    public static final String USER_ID = "user_id";
    public static final String AMOUNT = "amount";
    public static final String DESCRIPTION = "description";
    public static final String REMAINING = "remaining";
    public static final String APPLIED = "applied";
}
