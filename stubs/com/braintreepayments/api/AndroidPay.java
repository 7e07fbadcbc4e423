// Stand-in for Braintree 2.x's AndroidPay, which the served Braintree 3.7.2 no longer has (its
// Google Pay needs Play services wallet, which no registry serves). Plain: Android Pay is never
// ready here, and a request for it fails through the fragment's error listeners.
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.ConfigurationException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.google.android.gms.wallet.FullWallet;

public final class AndroidPay {

    private AndroidPay() {
    }

    /** Whether Android Pay can be used: never here. */
    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        listener.onResponse(false);
    }

    /** The parameters for a masked wallet request. */
    public static void getTokenizationParameters(BraintreeFragment fragment, TokenizationParametersListener listener) {
        fragment.postCallback(new ConfigurationException("Android Pay is not available"));
    }

    /** Turns a full wallet into a payment method nonce. */
    public static void tokenize(BraintreeFragment fragment, FullWallet wallet) {
        fragment.postCallback(new ConfigurationException("Android Pay is not available"));
    }
}
