/*
 * Builds a TornerexException subclass from a given message; the private constructor leaves
 * fromMessage as the only way to create one.
 */
package com.tornerex.exceptions.lot;

import androidx.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

public class LotCardAdapterException extends TornerexException {

    public static LotCardAdapterException fromMessage(@NonNull String message) {
        return new LotCardAdapterException(message);
    }

    private LotCardAdapterException(String msg) {
        super(msg);
    }
}
