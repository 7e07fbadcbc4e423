/*
 * String codes carried in a settings row's action field; SettingsRow.getViewType compares a row's
 * action against these to choose its layout.
 */
package com.tornerex.models;

public interface SettingsRow$Action {
    String CREDITS = "credits";
    String LOG_IN = "log_in";
    String LOG_OUT = "log_out";
    String INVITE = "invite";
    String INVOICES = "invoices";
    /**
     * The code is settings_show_help, the same text as SettingsRow$Identifier.TUTORIAL, so both
     * constants name one string.
     */
    String TUTORIAL = "settings_show_help";
    String WALLET = "wallet";
    String URL = "url";
    String LINK = "link";
    String SWITCH = "switch";
    String TEXT = "text";
    String OPEN_SOURCE_LICENSE = "open_source_license";
    String GO_TO_BROWSE = "go_to_browse";
    String GO_TO_LIVE_NOW = "go_to_livenow";
    String SYSTEM = "system";
    String PROFILE = "profile";
    String SETTINGS = "settings";
    String HELP = "help";
    String GO_TO_AUCTION_LIST = "go_to_auction_list";
    String GO_TO_AUCTION = "go_to_auction";
    String GO_TO_CATALOGS = "go_to_catalogs";
    String GO_TO_REMINDERS = "go_to_reminders";
    String LOT_LIST = "lot_list";
    String AUCTION_LIST = "auction_list";
}
