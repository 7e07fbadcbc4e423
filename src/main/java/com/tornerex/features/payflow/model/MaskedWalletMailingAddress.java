/*
 * Pairs a Google Play services MaskedWallet with a MailingAddress so that both travel together
 * through one Parcel. The pair cannot change after construction, because both fields are final and
 * have no setters.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wallet.MaskedWallet;

/**
 * Object that wraps a {@link MaskedWallet} together with a {@link MailingAddress}.
 */
public class MaskedWalletMailingAddress implements Parcelable {
    private final MaskedWallet wallet;
    private final MailingAddress address;

    public MaskedWalletMailingAddress(MaskedWallet wallet, MailingAddress address) {
        this.wallet = wallet;
        this.address = address;
    }

    public MaskedWallet getWallet() {
        return wallet;
    }

    public MailingAddress getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each part is written with writeParcelable, which also records its class, and is read
        // back in the same order with that class's loader; a null part comes back as null.
        dest.writeParcelable(this.wallet, flags);
        dest.writeParcelable(this.address, flags);
    }

    protected MaskedWalletMailingAddress(Parcel in) {
        this.wallet = in.readParcelable(MaskedWallet.class.getClassLoader());
        this.address = in.readParcelable(MailingAddress.class.getClassLoader());
    }

    public static final Creator<MaskedWalletMailingAddress> CREATOR = new Creator<MaskedWalletMailingAddress>() {
        @Override
        public MaskedWalletMailingAddress createFromParcel(Parcel source) {
            return new MaskedWalletMailingAddress(source);
        }

        @Override
        public MaskedWalletMailingAddress[] newArray(int size) {
            return new MaskedWalletMailingAddress[size];
        }
    };
}
