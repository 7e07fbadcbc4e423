/*
 * Defines a lot card view: it takes a Lot, exposes its id and image view, enables or disables its
 * buttons and the card, and reports clicks to a LotCardOnClickListener.
 */
package com.tornerex.interfaces;

import android.widget.ImageView;

import com.tornerex.listener.LotCardOnClickListener;
import com.tornerex.models.Lot;

public interface ILotCardView {
    void setLot(Lot lot);

    String getLotId();

    void setLotCardOnClickListener(LotCardOnClickListener lotCardOnClickListener);

    void setBuyNowButtonEnabled(boolean enabled);

    void setReminderButtonEnabled(boolean enabled);

    void setLotEnabled(boolean enabled);

    ImageView getLotImageView();
}
