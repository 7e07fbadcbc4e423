/*
 * Collects checkout choices such as invoice, shipping, discount, address, payment method, note and
 * upsells, carried as a Parcelable. Numeric ids use -1 to mean nothing is chosen. Two setters keep
 * paired fields in step: the address id follows the MailingAddress, and the payment method id
 * follows the PaymentMethod's token. A second group of fields near the end is not included in the
 * parcel.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaymentInputDetails implements Parcelable {

    /**
     * -1 marks an id that is not chosen; the int literal -1 widens to the same long value as -1L.
     */
    private long invoiceId = -1L;
    private long shippingId = -1L;
    private long discountId = -1;
    private long addressId = -1;
    private long expeditedShippingId = -1;

    private String note;
    private String viewSource;
    private String variationName;
    private MailingAddress mailingAddress;
    private String paymentMethodId;
    private String nonce;
    private PaymentMethod paymentMethod;

    /**
     * Duplicates are allowed, because each addUpsellId call appends one entry.
     */
    private List<Long> upsellIds = new ArrayList<>();

    public PaymentInputDetails() {

    }

    /**
     * Reads the values in exactly the order writeToParcel writes them, which differs from the
     * field declaration order; changing one method without the other misaligns every later value.
     */
    protected PaymentInputDetails(Parcel in) {
        this.invoiceId = in.readLong();
        this.shippingId = in.readLong();
        this.note = in.readString();
        this.viewSource = in.readString();
        this.variationName = in.readString();
        this.discountId = in.readLong();
        this.addressId = in.readLong();
        this.mailingAddress = in.readParcelable(MailingAddress.class.getClassLoader());
        this.paymentMethodId = in.readString();
        this.nonce = in.readString();
        this.paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
        this.expeditedShippingId = in.readLong();
        // A fresh list is created because readList appends into the list it is given.
        this.upsellIds = new ArrayList<>();
        in.readList(this.upsellIds, Long.class.getClassLoader());
    }


    public static final Creator<PaymentInputDetails> CREATOR = new Creator<PaymentInputDetails>() {
        public PaymentInputDetails createFromParcel(Parcel source) {
            return new PaymentInputDetails(source);
        }

        public PaymentInputDetails[] newArray(int size) {
            return new PaymentInputDetails[size];
        }
    };

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public long getShippingId() {
        return shippingId;
    }

    public void setShippingId(long shippingId) {
        this.shippingId = shippingId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDiscountId() {
        return discountId;
    }

    public void setDiscountId(long discountId) {
        this.discountId = discountId;
    }

    public String getVariationName() {
        return variationName;
    }

    public void setVariationName(String variationName) {
        this.variationName = variationName;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setMailingAddress(MailingAddress address) {
        // A null address resets the id to -1, and an address with id 42 sets addressId to 42. No
        // other setter writes addressId, so it always matches the stored address.
        addressId = address != null ? address.getId() : -1;
        mailingAddress = address;
    }

    public MailingAddress getMailingAddress() {
        return mailingAddress;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return this.nonce;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        // The id is the method's token, and a null method clears both fields.
        paymentMethodId = paymentMethod != null ? paymentMethod.getToken() : null;
        this.paymentMethod = paymentMethod;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Returns the live list, so a caller's changes to it change this object.
     */
    public List<Long> getUpsellIds() {
        return upsellIds;
    }

    public void addUpsellId(long id) {
        this.upsellIds.add(id);
    }

    public void removeUpsellId(long id) {
        // Removes only the first matching entry, so [5, 5] becomes [5]; an id that is not present
        // leaves the list unchanged.
        this.upsellIds.remove(Long.valueOf(id));
    }

    public long getExpeditedShippingId() {
        return expeditedShippingId;
    }

    public void setExpeditedShippingId(long expeditedShippingId) {
        this.expeditedShippingId = expeditedShippingId;
    }

    public String getViewSource() {
        return viewSource;
    }

    public void setViewSource(String viewSource) {
        this.viewSource = viewSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.invoiceId);
        dest.writeLong(this.shippingId);
        dest.writeString(this.note);
        dest.writeString(this.viewSource);
        dest.writeString(this.variationName);
        dest.writeLong(this.discountId);
        dest.writeLong(this.addressId);
        dest.writeParcelable(this.mailingAddress, flags);
        dest.writeString(this.paymentMethodId);
        dest.writeString(this.nonce);
        dest.writeParcelable(this.paymentMethod, flags);
        dest.writeLong(this.expeditedShippingId);
        // writeList records each Long together with its type, so that readList can restore it.
        dest.writeList(this.upsellIds);
    }
    /*
     * The older flow's details (TornerexRestApi's summary and payment calls); not parcelled.
     */
    private long lotId = -1;
    /**
     * After a parcel round trip the receiving copy sees -1 or null for this group, whatever values
     * were set before.
     */
    private long auctionId = -1;
    private long variationId = -1;
    private String promoCode;
    private String paymentToken;
    private String paymentId;

    public long getLotId() {
        return lotId;
    }

    public void setLotId(long lotId) {
        this.lotId = lotId;
    }

    public long getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(long auctionId) {
        this.auctionId = auctionId;
    }

    public long getVariationId() {
        return variationId;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}
