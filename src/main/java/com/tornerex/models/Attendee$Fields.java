/*
 * Adds the auction_id JSON key to the field-name constants inherited from AbsAttendee$Fields.
 */
package com.tornerex.models;

public interface Attendee$Fields extends AbsAttendee$Fields {
    public static final String AUCTION_ID = "auction_id";
}
