/*
 * Named identifier strings for settings rows, plus a small holder that keeps the SettingsRow
 * passed to its constructor. Several values equal the matching SettingsRow$Action codes, such as
 * invite, log_in and go_to_auction, so a row's identifier compares equal with either constant.
 */
package com.tornerex.models;

public class SettingsRow$Identifier {
    public static final String NAME = "name_with_logo";
    public static final String VERSION = "version";
    public static final String SOUNDS = "sounds";
    public static final String PUSH = "push";
    public static final String EMAIL = "email";
    public static final String SETTINGS = "settings";
    public static final String TUTORIAL = "settings_show_help";
    public static final String UPDATE_AVAILABLE = "update_available";
    public static final String SELL = "sell_now";
    public static final String HELP = "help";
    public static final String INVITE = "invite";
    public static final String INVOICES = "invoices";
    public static final String LOG_IN = "log_in";
    public static final String LOG_OUT = "log_out";
    /**
     * The seven values from here through ORDERS begin with an underscore, so they differ from
     * similarly named action codes; WALLET here is _wallet while the action code is wallet.
     */
    public static final String LIVENOW = "_livenow";
    public static final String BROWSE = "_browse";
    public static final String INBOX = "_inbox";
    public static final String FEEDBACK = "_feedback";
    public static final String REMINDERS = "_reminders";
    public static final String WALLET = "_wallet";
    public static final String ORDERS = "_orders";
    public static final String GO_TO_AUCTION_LIST = "go_to_auction_list";
    public static final String GO_TO_AUCTION = "go_to_auction";
    public static final String GO_TO_CATALOGS = "go_to_catalogs";
    public static final String GO_TO_REMINDERS = "go_to_reminders";
    public static final String LIVE_AUCTIONS = "live";
    final SettingsRow row;

    public SettingsRow$Identifier(SettingsRow row) {
        this.row = row;
    }
}
