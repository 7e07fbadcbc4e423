/*
 * Has no JSON annotations and is filled only through its constructor. Its fields are never
 * reassigned afterwards, so an instance is read-only once built.
 */
package com.tornerex.models.containers;

import com.tornerex.models.SettingsSection;

import java.util.List;

/**
 * Class to return sections and a possible userSecret when loading container
 */
public class SettingsSectionContainer {
    private List<SettingsSection> sections;
    private String userSecret;

    /**
     * Stores both references as given, without copying the list or checking for null, so a null
     * userSecret comes back from getUserSecret().
     */
    public SettingsSectionContainer(List<SettingsSection> sections, String userSecret) {
        this.sections = sections;
        this.userSecret = userSecret;
    }

    public List<SettingsSection> getSections() {
        return sections;
    }

    public String getUserSecret() {
        return userSecret;
    }
}
