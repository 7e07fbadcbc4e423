/*
 * Wraps another exception as a TornerexException; only the wrapped exception's message is passed
 * on, not the exception itself.
 */
package com.tornerex.exceptions.analytics;

import androidx.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

public class LogPayException extends TornerexException {

    public static LogPayException fromException(@NonNull Exception e) {
        return new LogPayException(e.getMessage());
    }

    private LogPayException(String msg) {
        super(msg);
    }
}
