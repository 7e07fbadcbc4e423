/*
 * Called by UpsellView with its upsell when the remove control is tapped.
 */
package com.tornerex.payflow;

import com.tornerex.payflow.model.Upsell;

public interface UpsellView$RemoveUpsellListener {
    void onRemove(Upsell upsell);
}
