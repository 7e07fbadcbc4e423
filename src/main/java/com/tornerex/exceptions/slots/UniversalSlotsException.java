/*
 * Hands out at most one instance while the class stays loaded: the static thrown flag is set on
 * the first createOnce call and never reset, so later calls return null.
 */
package com.tornerex.exceptions.slots;

import com.tornerex.exceptions.TornerexException;

public class UniversalSlotsException extends TornerexException {

    private static boolean thrown = false;

    public static UniversalSlotsException createOnce(String message) {
        if (thrown) {
            return null;
        }

        thrown = true;
        return new UniversalSlotsException(message);
    }

    private UniversalSlotsException(String message) {
        super(message);
    }
}
