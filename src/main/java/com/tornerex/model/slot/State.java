/*
 * A fixed set of eight named states, declared from Enabled to Confirm.
 */
package com.tornerex.model.slot;

public enum  State {
    Enabled,
    Disabled,
    Winning,
    Outbid,
    Bidding,
    Won,
    Waiting,
    Confirm
}
