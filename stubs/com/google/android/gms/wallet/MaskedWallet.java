// Stand-in for Google Pay's (Play services wallet) MaskedWallet, which no registry serves: the
// wallet a Google Pay sign-in hands back, kept in a Parcel.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class MaskedWallet implements Parcelable {
    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final String email;
    private final String[] paymentDescriptions;
    private final UserAddress buyerShippingAddress;

    public MaskedWallet(String googleTransactionId, String merchantTransactionId, String email,
            String[] paymentDescriptions, UserAddress buyerShippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.email = email;
        this.paymentDescriptions = paymentDescriptions;
        this.buyerShippingAddress = buyerShippingAddress;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String getEmail() {
        return email;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    public UserAddress getBuyerShippingAddress() {
        return buyerShippingAddress;
    }

    /**
     * Writes a layout that only this stub's CREATOR reads back: three strings, the string array, a
     * 0/1 flag, then seven address strings when the flag is 1. Play services' MaskedWallet uses
     * its own SafeParcel format instead, so a parcel written by one cannot be read by the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
        dest.writeString(email);
        dest.writeStringArray(paymentDescriptions);
        boolean hasAddress = buyerShippingAddress != null;
        dest.writeInt(hasAddress ? 1 : 0);
        if (hasAddress) {
            dest.writeString(buyerShippingAddress.getName());
            dest.writeString(buyerShippingAddress.getAddress1());
            dest.writeString(buyerShippingAddress.getAddress2());
            dest.writeString(buyerShippingAddress.getLocality());
            dest.writeString(buyerShippingAddress.getAdministrativeArea());
            dest.writeString(buyerShippingAddress.getCountryCode());
            dest.writeString(buyerShippingAddress.getPostalCode());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            String googleTransactionId = in.readString();
            String merchantTransactionId = in.readString();
            String email = in.readString();
            String[] paymentDescriptions = in.createStringArray();
            UserAddress address = in.readInt() == 0 ? null : new UserAddress(in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
            return new MaskedWallet(googleTransactionId, merchantTransactionId, email, paymentDescriptions, address);
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
