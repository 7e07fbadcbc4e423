/*
 * Extends AbsChatMessage with a trying-to-bid flag and a next-message delay from JSON, plus
 * predicates over inherited fields. The tag checks compare mTag with ChatMessage$Tags constants
 * and return false when the tag is null. isCurrentUser returns false for a null id.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class ChatMessage extends AbsChatMessage {
    @SerializedName(ChatMessage$Fields.IS_TRYING_TO_BID)
    private Boolean tryingToBid;
    @SerializedName(value = "next_message_in")
    private Integer nextMessageIn;

    public boolean isDisplayableMessage() {
        return !getMessageType().equals(ChatMessage$MessageType.ACTION);
    }

    public boolean isAuctioneer() {
        return (mTag != null && ChatMessage$Tags.AUCTIONEER.equals(mTag));
    }

    public boolean isSeller() {
        return (mTag != null && ChatMessage$Tags.SELLER.equals(mTag));
    }

    public boolean isCurrentUser(String currentUserId) {
        return currentUserId != null && currentUserId.equals(mUserId);
    }

    /**
     * Boxed Boolean, so it stays null when the JSON carries no value for it.
     */
    public Boolean isTryingToBid() {
        return tryingToBid;
    }

    public Integer getNextMessageIn() {
        return nextMessageIn;
    }

    public void setIsTryingToBid(Boolean tryingToBid) {
        this.tryingToBid = tryingToBid;
    }
}
