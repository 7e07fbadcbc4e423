// Stand-in for Google Pay's (Play services wallet) LineItem, which no registry serves: one line
// of a cart.
package com.google.android.gms.wallet;

/**
 * Only the description and the total price can be read back here. Play services' LineItem also has
 * getters for the currency, the unit price and the quantity.
 */
public final class LineItem {
    private String description;
    private String currencyCode;
    private String totalPrice;
    private String unitPrice;
    private String quantity;

    private LineItem() {}

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public String getDescription() {
        return description;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public final class Builder {
        public Builder setDescription(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            LineItem.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder setQuantity(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
