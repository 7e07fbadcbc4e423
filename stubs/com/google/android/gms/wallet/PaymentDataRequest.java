// Stand-in for Google Pay's (Play services wallet) PaymentDataRequest, which no registry serves:
// what the checkout asks Google Pay for (price, ways to pay, tokenization, card networks).
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are package-private, with no getters and no JSON form, unlike Play services'
 * PaymentDataRequest, so only code in this package can read what was set.
 */
public final class PaymentDataRequest {
    TransactionInfo transactionInfo;
    final List<Integer> allowedPaymentMethods = new ArrayList<>();
    PaymentMethodTokenizationParameters tokenizationParameters;
    CardRequirements cardRequirements;

    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PaymentDataRequest request = new PaymentDataRequest();

        public Builder setTransactionInfo(TransactionInfo transactionInfo) {
            request.transactionInfo = transactionInfo;
            return this;
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            request.allowedPaymentMethods.add(paymentMethod);
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public Builder setCardRequirements(CardRequirements cardRequirements) {
            request.cardRequirements = cardRequirements;
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
