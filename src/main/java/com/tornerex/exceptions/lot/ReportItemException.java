/*
 * Builds a TornerexException subclass from a message; the private constructor leaves fromMessage
 * as the only way to create one.
 */
package com.tornerex.exceptions.lot;

import androidx.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

public class ReportItemException extends TornerexException {

    public static ReportItemException fromMessage(@NonNull String message) {
        return new ReportItemException(message);
    }

    private ReportItemException(String msg) {
        super(msg);
    }
}
