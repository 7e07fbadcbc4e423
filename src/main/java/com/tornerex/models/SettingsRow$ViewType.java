/*
 * Row layout kinds; parcels store ordinals, so order matters.
 */
package com.tornerex.models;

public enum SettingsRow$ViewType {
    SECTION,
    ROW,
    SMALL_ROW,
    CHECKBOX,
    EMPTY_VIEW,
    USER_VIEW
}
