/*
 * Declares no constants of its own and only re-exposes those of AbsAuction$Fields.
 */
package com.tornerex.models;

public interface Auction$Fields extends AbsAuction$Fields {
}
