package com.tornerex.features.lots;

import com.tornerex.models.lots.Lot;

public interface ILotCardView {

    /**
     * Sets the lot displayed by this view.
     *
     * @param lot the model to display.
     */
    void setLot(Lot lot);

    void setLotCardOnClickListener(LotCardOnClickListener listener);

    /**
     * Return the lot id
     *
     * @return the lot id
     */
    long getLotId();

    /**
     * While disabled, a reminder request for this card is in flight.
     */
    void setReminderButtonEnabled(boolean enabled);

    /**
     * Called only after a successful alert create or delete.
     */
    void setAlerted(boolean alerted);

}
