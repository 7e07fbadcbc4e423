/*
 * Callback run after the user has dismissed the rewards banner header.
 */
package com.tornerex.widgets;

public interface RewardsBannerHeaderView$OnDismissListener {
    void onDismiss();
}
