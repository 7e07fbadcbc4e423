/*
 * Upper-case header texts for settings sections, plus a holder that keeps the SettingsRow given to
 * its constructor; WELCOME_BACK alone is in mixed case.
 */
package com.tornerex.models;

public class SettingsRow$SectionHeader {
    public static final String FIRST = "FIRST SECTION";
    public static final String NAVIGATION = "NAVIGATION";
    public static final String SELL_ON_TORNEREX = "SELL ON TORNEREX";
    public static final String SETTINGS = "SETTINGS";
    public static final String SUPPORT = "SUPPORT";
    public static final String EARN_CASH = "EARN CASH";
    public static final String MY_ACCOUNT = "MY ACCOUNT";
    public static final String WELCOME_BACK = "Welcome Back";
    final SettingsRow row;

    public SettingsRow$SectionHeader(SettingsRow row) {
        this.row = row;
    }
}
