/*
 * Hands the older code's debug and error log calls on to Timber; the calls add nothing else.
 */
package com.tornerex.utils;

import timber.log.Timber;

/**
 * The older generation's log calls, on Timber.
 */
public class Logger {

    public static void d(String message) {
        Timber.d(message);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    public static void logError(String message, Throwable throwable) {
        // Timber takes the throwable before the message, the reverse of this method's order.
        Timber.e(throwable, message);
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }
}
