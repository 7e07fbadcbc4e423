/*
 * Holds a checkout summary that Gson parses from the JSON keys named in the field annotations, and
 * carries it between Android components as a Parcelable. writeToParcel and the protected
 * constructor move the same twelve fields in the same order. Two finder methods scan the
 * payment-method and shipping-address lists for the entry marked as default. buildWalletCart feeds
 * the total and currency code from the paypal map, along with the product name, into the Wallet
 * Cart and LineItem builders.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.collection.ArrayMap;

import com.google.android.gms.wallet.Cart;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentSummary implements Parcelable {

    /**
     * Parcelable requires this public static CREATOR, and it rebuilds each instance through the
     * protected Parcel constructor.
     */
    public static final Creator<PaymentSummary> CREATOR = new Creator<PaymentSummary>() {
        @Override
        public PaymentSummary createFromParcel(Parcel in) {
            return new PaymentSummary(in);
        }

        @Override
        public PaymentSummary[] newArray(int size) {
            return new PaymentSummary[size];
        }
    };

    @SerializedName("product")
    private Product product;

    @SerializedName("pricing")
    private List<LineItem> pricing;

    @SerializedName("prompt")
    private String prompt;

    @SerializedName("variations")
    private List<Variation> variations;

    @SerializedName("upsells")
    private List<Upsell> upsells;

    @SerializedName("expedited_shipping")
    private ExpeditedShipping expeditedShipping;

    @SerializedName("payment_methods")
    private List<PaymentMethod> paymentMethods;

    @SerializedName("shipping_addresses")
    private List<MailingAddress> shippingAddresses;

    /**
     * These ids are boxed, so a key missing from the JSON stays null, and getLotId and
     * getInvoiceId turn that null into 0.
     */
    @SerializedName("lot_id")
    private Long lotId;

    @SerializedName("invoice_id")
    private Long invoiceId;

    @SerializedName("token")
    private String token;

    /**
     * Only the keys "total" and "currency_code" are read here, by getTotal and getCurrencyCode,
     * and both come back as the strings that were sent rather than as parsed numbers.
     */
    @SerializedName("paypal")
    private Map<String, String> paypal;

    public PaymentSummary() {
    }

    public Product getProduct() {
        return product;
    }

    public List<LineItem> getPricing() {
        return pricing;
    }

    public String getPrompt() {
        return prompt;
    }

    public List<Variation> getVariations() {
        return variations;
    }

    public List<Upsell> getUpsells() {
        return upsells;
    }

    public ExpeditedShipping getExpeditedShipping() {
        return expeditedShipping;
    }

    public List<PaymentMethod> getPaymentMethods() {
        // A summary sent without the list gets an empty one, so a chosen method can be added.
        if (paymentMethods == null) {
            paymentMethods = new ArrayList<>();
        }
        return paymentMethods;
    }

    public List<MailingAddress> getShippingAddresses() {
        return shippingAddresses;
    }

    public long getLotId() {
        return lotId == null ? 0 : lotId;
    }

    public long getInvoiceId() {
        return invoiceId == null ? 0 : invoiceId;
    }

    /**
     * This needs paypal to be set. A summary parsed from JSON without a "paypal" key has a null
     * map and throws NullPointerException here, while one rebuilt from a Parcel always has a map.
     */
    public String getTotal() {
        return paypal.get("total");
    }

    public String getCurrencyCode() {
        return paypal.get("currency_code");
    }

    /**
     * Returns the first method whose isDefault() is true, or null when the list is null, empty or
     * has no default. It reads the field directly, so unlike getPaymentMethods it never creates a
     * list.
     */
    public PaymentMethod findSelectedPaymentMethod() {
        if (paymentMethods == null || paymentMethods.isEmpty()) {
            return null;
        }

        for (PaymentMethod method : paymentMethods) {
            if (method.isDefault()) {
                return method;
            }
        }

        return null;
    }

    /**
     * Uses the same scan as findSelectedPaymentMethod: the first default address wins, and
     * otherwise the result is null.
     */
    public MailingAddress findDefaultShippingAddress() {
        if (shippingAddresses == null || shippingAddresses.isEmpty()) {
            return null;
        }

        for (MailingAddress address : shippingAddresses) {
            if (address.isDefault()) {
                return address;
            }
        }

        return null;
    }

    /**
     * Both paypal and product must be non-null when this runs. One total string goes to the cart
     * and three times to its single line item, together with the currency code and the literal
     * "1".
     */
    public Cart buildWalletCart() {
        Cart.Builder builder = Cart.a();
        builder.b(getCurrencyCode()).a(getTotal());
        builder.a(com.google.android.gms.wallet.LineItem.a().a(getProduct().getName()).e(getCurrencyCode())
                .d(getTotal()).c(getTotal()).b("1").a());
        return builder.a();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels are read by position, so every write here must keep the order and type of the
     * matching read in PaymentSummary(Parcel); otherwise each later field is read from the wrong
     * offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeTypedList(pricing);
        dest.writeString(prompt);
        dest.writeTypedList(variations);
        dest.writeTypedList(upsells);
        dest.writeParcelable(expeditedShipping, flags);
        dest.writeTypedList(paymentMethods);
        dest.writeTypedList(shippingAddresses);
        // writeValue stores a type tag, so a null Long comes back as null instead of failing to
        // unbox.
        dest.writeValue(lotId);
        dest.writeValue(invoiceId);
        dest.writeString(token);
        // A null map is written as a count of -1, and readMap treats that as no entries, so an
        // unparceled summary has an empty, non-null paypal map.
        dest.writeMap(paypal);
    }

    protected PaymentSummary(Parcel in) {
        product = in.readParcelable(Product.class.getClassLoader());
        // createTypedArrayList returns null for a list that was written as null, so null lists
        // stay null after a round trip; getPaymentMethods still replaces that null with an empty
        // list.
        pricing = in.createTypedArrayList(LineItem.CREATOR);
        prompt = in.readString();
        variations = in.createTypedArrayList(Variation.CREATOR);
        upsells = in.createTypedArrayList(Upsell.CREATOR);
        expeditedShipping = in.readParcelable(ExpeditedShipping.class.getClassLoader());
        paymentMethods = in.createTypedArrayList(PaymentMethod.CREATOR);
        shippingAddresses = in.createTypedArrayList(MailingAddress.CREATOR);
        lotId = (Long) in.readValue(Long.class.getClassLoader());
        invoiceId = (Long) in.readValue(Long.class.getClassLoader());
        token = in.readString();
        // readMap fills an existing map instead of returning a new one, so the target has to be
        // created first.
        paypal = new ArrayMap<>();
        in.readMap(paypal, ArrayMap.class.getClassLoader());
    }
}
