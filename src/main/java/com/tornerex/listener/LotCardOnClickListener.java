/*
 * Receives a lot card's three kinds of click (the card itself, buy now, reminder), each with the
 * card and its Lot.
 */
package com.tornerex.listener;

import com.tornerex.interfaces.ILotCardView;
import com.tornerex.models.Lot;

public interface LotCardOnClickListener {
    void onLotClick(ILotCardView lotCardView, Lot lot);

    void onBuyNowClick(ILotCardView lotCardView, Lot lot);

    void onReminderClick(ILotCardView lotCardView, Lot lot);
}
