package com.tornerex.features.lots;

import android.view.View;

import com.tornerex.models.lots.Lot;

public interface LotCardOnClickListener {
    /**
     * Called when a card is clicked; it may do nothing.
     */
    void onCardClicked(ILotCardView lotCard, Lot lot);

    void onReminderClicked(View view, ILotCardView lotCard, Lot lot);

    void onBuyNowClicked(View view, ILotCardView lotCard, Lot lot);
}
