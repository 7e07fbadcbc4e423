/*
 * Holds the message type that ChatMessage.isDisplayableMessage treats as not for display.
 */
package com.tornerex.models;

public interface ChatMessage$MessageType {
    public static final String ACTION = "action";
}
