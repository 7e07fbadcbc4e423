/*
 * A common read view over settings rows and sections, so both can be handled through one type.
 */
package com.tornerex.models.settings;

public interface SettingsObject {

    public String getIdentifier();
    public String    getTitle();
    public String    getAction();
    public String    getUrl();
    public int       getCount();
    public int       getUnseen();
    public void clearUnseen();
}
