/*
 * Extends AbsAttendee with an auction id and a seller flag, each read and written through a plain
 * getter and setter.
 */
package com.tornerex.models;

@Deprecated
public class Attendee extends AbsAttendee {
    private String auctionId;
    private boolean seller;

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public boolean isSeller() {
        return seller;
    }

    public void setIsSeller(boolean seller) {
        this.seller = seller;
    }
}
