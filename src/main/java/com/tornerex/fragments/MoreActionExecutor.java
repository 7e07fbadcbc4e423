package com.tornerex.fragments;

/**
 * It has no public modifier, so it is visible only inside com.tornerex.fragments.
 */
interface MoreActionExecutor {
    void showUnpaidInvoices();
    void openInBrowser(String url);
    void openInWebView(String url, String title);
    void setSoundsEnabled(boolean enabled);
    void markSettingSeen(String identifier);
    void showOpenSourceLicenses();

    void inviteFriends();
    void showHelp();
    void logOut();
    void editProfile();
}
