/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.tornerex.interfaces;

public interface TornerexDisconnectListener {
}
