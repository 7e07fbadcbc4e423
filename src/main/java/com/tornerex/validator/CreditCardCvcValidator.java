/*
 * Checks a card security code in one of two ways: through a Stripe Card object, or by length using
 * a card.io CardType. Error and hint texts come from string resources of the given Context.
 */
package com.tornerex.validator;

import android.content.Context;

import com.stripe.android.model.Card;
import com.tornerex.R;

import io.card.payment.CardType;

public class CreditCardCvcValidator implements Validator {
    private Card card;
    private CardType cardType;

    private Context context;

    public CreditCardCvcValidator(Context context, Card card) {
        this.card = card;
        this.context = context;
    }

    public CreditCardCvcValidator(Context context, CardType cardType){
        this.context = context;
        this.cardType = cardType;
    }

    @Override
    public boolean isValid(String value) {
        // This path stores the value on the caller's Card before validating, so the card object is
        // changed.
        if (card != null) {
            card.setCVC(value);
            return card.validateCVC();
        }else if(cardType != null){
            // Only length is checked here: AMEX needs 4 characters, all other types need 3, so
            // "12a" passes for a non-AMEX type.
            if (CardType.AMEX == cardType) {
                return value.length() == 4;
            }
            return value.length() == 3;
        }else{
            // With neither a card nor a type, every value is rejected.
            return false;
        }
    }

    @Override
    public String getErrorMessage(String value) {
        return context.getString(R.string.validation_invalid_cvc);
    }

    @Override
    public String getHint() {
        return context.getString(R.string.hint_credit_card_cvc);
    }

    @Override
    public boolean isRequired() {
        return true;
    }
}
