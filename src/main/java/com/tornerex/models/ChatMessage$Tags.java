/*
 * Tag values compared against a message's tag; ChatMessage checks the seller and auctioneer ones.
 */
package com.tornerex.models;

public interface ChatMessage$Tags {
    public static final String SELLER = "seller";
    public static final String AUCTIONEER = "auctioneer";
    public static final String STAFF = "staff";
}
