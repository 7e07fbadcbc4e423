// Stand-in for Google Pay's (Play services wallet) PaymentMethodTokenizationParameters, which no
// registry serves: how Google Pay is to tokenize a card for the gateway. Plain: never filled here.
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationParameters {

    private PaymentMethodTokenizationParameters() {
    }
}
