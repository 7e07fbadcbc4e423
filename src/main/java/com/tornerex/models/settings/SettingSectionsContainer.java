/*
 * Wraps a list of settings sections. The constructor keeps the given list itself, and the getter
 * returns that same list unchanged.
 */
package com.tornerex.models.settings;

import java.util.List;

public class SettingSectionsContainer {
    private final List<SettingsSection> settingSections;

    public SettingSectionsContainer(final List<SettingsSection> settings) {
        this.settingSections = settings;
    }

    public List<SettingsSection> getSettingSections() {
        return settingSections;
    }
}
