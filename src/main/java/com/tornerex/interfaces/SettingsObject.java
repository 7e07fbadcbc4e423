/*
 * Describes a settings entry by title, identifier, action, URL, count and unseen count.
 */
package com.tornerex.interfaces;

public interface SettingsObject {
    String getTitle();
    String getIdentifier();
    String getAction();
    String getUrl();
    int getCount();
    int getUnseen();
}
