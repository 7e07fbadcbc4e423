// Stand-in for the Button merchant SDK's Order, which no registry serves: the order an app reports
// (id, amount in cents, currency).
package com.usebutton.merchant;

public final class Order {
    private final String id;

    private Order(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static final class Builder {
        private final String id;

        public Builder(String id) {
            this.id = id;
        }

        /** The amount in cents: not reported anywhere here. */
        public Builder setAmount(long amount) {
            return this;
        }

        /** Not reported anywhere here. */
        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public Order build() {
            return new Order(id);
        }
    }
}
