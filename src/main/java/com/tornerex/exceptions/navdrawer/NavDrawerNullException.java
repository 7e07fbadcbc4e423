/*
 * Names a null object in its message: withNullObject puts "Null Object:" before the given text
 * with no space, so "menu" gives "Null Object:menu".
 */
package com.tornerex.exceptions.navdrawer;

import com.tornerex.exceptions.TornerexException;

public class NavDrawerNullException extends TornerexException {

    public static NavDrawerNullException withNullObject(String nullObject) {
        StringBuilder msg = new StringBuilder("Null Object:")
                .append(nullObject);
        return new NavDrawerNullException(msg.toString());
    }

    private NavDrawerNullException(String msg) {
        super(msg);
    }
}
