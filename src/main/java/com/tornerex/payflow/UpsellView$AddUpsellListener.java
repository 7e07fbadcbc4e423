/*
 * Called by UpsellView with its upsell when the add control is tapped.
 */
package com.tornerex.payflow;

import com.tornerex.payflow.model.Upsell;

public interface UpsellView$AddUpsellListener {

    void onAdd(Upsell upsell);
}
