/*
 * Reports an unexpected icon request. withIcon builds the message as the class name, then ",
 * Unexpected Icon Requested: ", then the icon, so "Foo" and "bar" give "Foo, Unexpected Icon
 * Requested: bar".
 */
package com.tornerex.exceptions.navdrawer;

import androidx.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

public class NavDrawerIconException extends TornerexException {

    public static NavDrawerIconException withIcon(
            @NonNull String className,
            String featureIcon) {
        StringBuilder msg = new StringBuilder(className)
                .append(", Unexpected Icon Requested: ")
                .append(featureIcon);
        return new NavDrawerIconException(msg.toString());
    }

    private NavDrawerIconException(String msg) {
        super(msg);
    }
}
