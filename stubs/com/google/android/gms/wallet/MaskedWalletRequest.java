// Stand-in for Google Pay's (Play services wallet) MaskedWalletRequest, which no registry serves:
// what an app asks Google Pay to sign in with.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps what the builder sets but has no getters and is not Parcelable, unlike Play services'
 * MaskedWalletRequest, so nothing set here can be read back.
 */
public final class MaskedWalletRequest {
    private String estimatedTotalPrice;
    private String merchantName;
    private String currencyCode;
    private PaymentMethodTokenizationParameters tokenizationParameters;
    private final List<Integer> allowedCardNetworks = new ArrayList<>();
    private Cart cart;
    private boolean shippingAddressRequired;

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {
        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            MaskedWalletRequest.this.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            MaskedWalletRequest.this.merchantName = merchantName;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            MaskedWalletRequest.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            MaskedWalletRequest.this.tokenizationParameters = parameters;
            return this;
        }

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            allowedCardNetworks.addAll(networks);
            return this;
        }

        public Builder setCart(Cart cart) {
            MaskedWalletRequest.this.cart = cart;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            MaskedWalletRequest.this.shippingAddressRequired = required;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
