package com.tornerex.fragments;

/**
 * It has no public modifier, so it is visible only inside com.tornerex.fragments.
 */
interface MoreActionExecutor {
    void showMoreMenu();
    void showMoreMessage(String message);
    void showMoreDialog(String title, String message);
    void setMoreEnabled(boolean enabled);
    void openMoreLink(String url);
    void showEmptyState();

    void onMoreStarted();
    void onMoreFinished();
    void onMoreCancelled();
    void onMoreRetried();
}
