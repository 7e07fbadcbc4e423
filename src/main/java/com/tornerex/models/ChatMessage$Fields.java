/*
 * Adds the user_is_trying_to_bid key, which ChatMessage uses as the SerializedName of tryingToBid.
 */
package com.tornerex.models;

public interface ChatMessage$Fields extends AbsChatMessage$Fields {
    public static final String IS_TRYING_TO_BID = "user_is_trying_to_bid";
}
