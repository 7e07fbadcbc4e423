package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import com.google.android.gms.wallet.Cart;
import com.google.gson.annotations.SerializedName;
import com.tornerex.analytics.THInsightsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model class for payment summary, contains all data we receive from the backend
 */
public class PaymentSummary implements Parcelable
{
    @SerializedName(value = "product")
    private Product product;

    @SerializedName(value = "pricing")
    private List<LineItem> lineItems;

    @SerializedName(value = "prompt")
    private String prompt;

    @SerializedName(value = "variations")
    private List<Variation> variations;

    @SerializedName(value = "upsells")
    private List<Upsell> upsells;

    @SerializedName(value = "expedited_shipping")
    private ExpeditedShipping expeditedShipping;

    @SerializedName(value = "payment_methods")
    private List<PaymentMethod> paymentMethods;

    @SerializedName(value = "supported_payment_methods")
    List<String> supportedPaymentMethods;

    @SerializedName(value = "shipping_addresses")
    private List<MailingAddress> shippingAddresses;

    /**
     * Boxed so a missing "lot_id" stays null. getLotId reports it as 0, while getTrackingIds
     * passes the null through.
     */
    @SerializedName(value = "lot_id")
    private Long lotId;

    @SerializedName(value = "invoice_id")
    private Long invoiceId;

    @SerializedName(value = "standard_product_id")
    private long standardProductId;

    @SuppressWarnings("unused")
    @SerializedName(value = "token")
    private String token;

    /**
     * The amount and currency getters read this map through its "total" and "currency_code" keys.
     */
    @SerializedName(value = "paypal")
    private Map<String, String> paypalDetails;

    public PaymentSummary()
    {
        // GSON-required
    }

    /**
     * Product info model.
     *
     * @return the product
     */
    public Product getProduct()
    {
        return product;
    }

    /**
     * Price information in the form of line items.
     *
     * @return the line items
     */
    public List<LineItem> getLineItems()
    {
        return lineItems;
    }

    /**
     * Prompt to display to the user.
     *
     * @return the prompt
     */
    public String getPrompt()
    {
        return prompt;
    }

    /**
     * Variations of the product.
     *
     * @return variation list
     */
    public List<Variation> getVariations()
    {
        return variations;
    }

    /**
     * Upsells available for the given payment.
     *
     * @return the upsells
     */
    public List<Upsell> getUpsells()
    {
        return upsells;
    }

    /**
     * Expedited shipping information.
     *
     * @return the expedited shipping
     */
    public ExpeditedShipping getExpeditedShipping()
    {
        return expeditedShipping;
    }

    /**
     * Payment methods on file.
     *
     * @return the payment methods
     */
    public List<PaymentMethod> getPaymentMethods()
    {
        // A summary sent without the list gets an empty one, so a chosen method can be added.
        if (paymentMethods == null)
        {
            paymentMethods = new ArrayList<>();
        }
        return paymentMethods;
    }

    /**
     * Shipping addresses on file.
     *
     * @return the shipping addresses
     */
    public List<MailingAddress> getShippingAddresses()
    {
        return shippingAddresses;
    }

    /**
     * Lot id being calculated for.
     *
     * @return the lot id
     */
    public long getLotId()
    {
        return lotId == null ? 0 : lotId;
    }

    /**
     * Invoice id being calculated for.
     *
     * @return the invoice id
     */
    public long getInvoiceId()
    {
        return invoiceId == null ? 0 : invoiceId;
    }

    /**
     * Standard product id being calculated for.
     *
     * @return the standard product id
     */
    public long getStandardProductId()
    {
        return standardProductId;
    }

    /**
     * Total amount parsed as a number.
     *
     * @return the total amount
     */
    public float getTotalAmount()
    {
        // Requires paypalDetails to be present. A missing "total" makes parseFloat throw
        // NullPointerException, and non-numeric text throws NumberFormatException. "19.99" parses
        // to the nearest float, not exactly 19.99.
        return Float.parseFloat(paypalDetails.get("total"));
    }

    /**
     * Total amount in string format.
     *
     * @return the total amount
     */
    public String getTotalAmountText()
    {
        return paypalDetails.get("total");
    }

    /**
     * Currency code for current payment summary.
     *
     * @return the currency code
     */
    public String getCurrencyCode()
    {
        return paypalDetails.get("currency_code");
    }

    /**
     * Get default payment method for this summary.
     *
     * @return the default payment method
     */
    public PaymentMethod getDefaultPaymentMethod()
    {
        // Returns the first method flagged default, in list order. Returns null when the list is
        // null, empty or has none flagged.
        if (paymentMethods == null || paymentMethods.isEmpty())
        {
            return null;
        }

        for (PaymentMethod paymentMethod : paymentMethods)
        {
            if (paymentMethod.isDefaultMethod())
            {
                return paymentMethod;
            }
        }

        return null;
    }

    /**
     * Get default shipping address for this summary.
     *
     * @return the default shipping address
     */
    public MailingAddress getDefaultShippingAddress()
    {
        if (shippingAddresses == null || shippingAddresses.isEmpty())
        {
            return null;
        }

        Object currentObject;
        // Null entries and entries of another type fail the instanceof check. They are logged and
        // skipped rather than thrown on.
        for (int i = 0; i < shippingAddresses.size(); i++)
        {
            currentObject = shippingAddresses.get(i);
            if (currentObject instanceof MailingAddress)
            {
                MailingAddress mailingAddress = (MailingAddress) currentObject;
                if (mailingAddress.isDefault())
                {
                    return mailingAddress;
                }
            }
            else
            {
                THInsightsManager.INSTANCE.logMessage("Item is not Shipping Address");
            }
        }
        return null;
    }

    /**
     * Builds a wallet Cart holding the product as a single line item.
     *
     * @return the Cart
     */
    public Cart buildCart()
    {
        // The currency code and total text come from paypalDetails and the name from product. Both
        // must be non-null here, or this throws NullPointerException.
        Cart.Builder cartBuilder = Cart.newBuilder();
        cartBuilder.setCurrencyCode(getCurrencyCode())
                .setTotalPrice(getTotalAmountText());

        cartBuilder.addLineItem(com.google.android.gms.wallet.LineItem
                .newBuilder()
                .setDescription(getProduct().getName())
                .setCurrencyCode(getCurrencyCode())
                .setTotalPrice(getTotalAmountText())
                .setUnitPrice(getTotalAmountText())
                .setQuantity("1")
                .build()
        );
        return cartBuilder.build();
    }

    /**
     * Checks to see if the supported payment methods include PayPal.
     *
     * @return <code>true</code> if PayPal is a supported payment method, <code>false</code> otherwise
     */
    public boolean supportsPaypal()
    {
        // Requires a non-null supportedPaymentMethods. The match is exact and case-sensitive, so
        // "PayPal" does not count.
        return this.supportedPaymentMethods.contains("paypal");
    }

    /**
     * After a parcel round trip, null ids come back as 0, so this then reports 0 instead of null.
     */
    public Map<String, Object> getTrackingIds()
    {
        Map<String, Object> trackingMap = new ArrayMap<>();

        // Both ids are put even when they are null
        trackingMap.put("invoice_id", invoiceId);
        trackingMap.put("lot_id", lotId);

        return trackingMap;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor read for read. Typed lists keep a null list
     * distinct from an empty one across the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(product, flags);
        dest.writeTypedList(lineItems);
        dest.writeString(prompt);
        dest.writeTypedList(variations);
        dest.writeTypedList(upsells);
        dest.writeParcelable(expeditedShipping, flags);
        dest.writeTypedList(paymentMethods);
        dest.writeStringList(supportedPaymentMethods);
        dest.writeTypedList(shippingAddresses);
        // Null ids are written as 0, so the reader cannot tell a missing id from an id of 0.
        dest.writeLong(lotId == null ? 0 : lotId);
        dest.writeLong(invoiceId == null ? 0 : invoiceId);
        dest.writeLong(standardProductId);
        dest.writeString(token);
        // The map is written as a count followed by alternating key and value strings. A null map
        // is written as count 0.
        dest.writeInt(paypalDetails == null ? 0 : paypalDetails.size());
        if (paypalDetails != null)
        {
            for (Map.Entry<String, String> entry : paypalDetails.entrySet())
            {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    protected PaymentSummary(Parcel in)
    {
        product = in.readParcelable(Product.class.getClassLoader());
        lineItems = in.createTypedArrayList(com.tornerex.features.payflow.model.LineItem.CREATOR);
        prompt = in.readString();
        variations = in.createTypedArrayList(Variation.CREATOR);
        upsells = in.createTypedArrayList(Upsell.CREATOR);
        expeditedShipping = in.readParcelable(ExpeditedShipping.class.getClassLoader());
        paymentMethods = in.createTypedArrayList(PaymentMethod.CREATOR);
        supportedPaymentMethods = in.createStringArrayList();
        shippingAddresses = in.createTypedArrayList(com.tornerex.features.payflow.model.MailingAddress.CREATOR);
        // readLong autoboxes into the Long field, so lotId and invoiceId are never null after
        // unparceling.
        lotId = in.readLong();
        invoiceId = in.readLong();
        standardProductId = in.readLong();
        token = in.readString();
        int size = in.readInt();
        // This always builds a map, so a summary whose paypalDetails was null comes back with an
        // empty one. The amount getters then get null values instead of failing on a null map.
        paypalDetails = new HashMap<>(size);
        for (int i = 0; i < size; i++)
        {
            paypalDetails.put(in.readString(), in.readString());
        }
    }

    public static final Creator<PaymentSummary> CREATOR = new Creator<PaymentSummary>()
    {
        @Override
        public PaymentSummary createFromParcel(Parcel source)
        {
            return new PaymentSummary(source);
        }

        @Override
        public PaymentSummary[] newArray(int size)
        {
            return new PaymentSummary[size];
        }
    };
}
