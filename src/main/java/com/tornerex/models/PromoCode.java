/*
 * Holds a promo code's type string and integer amount, which Gson fills from the keys code_type
 * and amount, and copies both through an Android Parcel with the type first and the amount second.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromoCode implements Parcelable {

    @SerializedName(value = "code_type")
    private String codeType;
    @SerializedName(value = "amount")
    private int amount;

    public int getAmount() {
        return amount;
    }

    public String getCodeType() {
        return codeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(codeType);
        dest.writeInt(amount);
    }

    /**
     * Leaves codeType null and amount 0 until Gson fills them, since the class has no setters.
     */
    public PromoCode() {
    }

    /**
     * Reads codeType and then amount, the same order writeToParcel uses; a null codeType is
     * written and read back as null.
     */
    protected PromoCode(final Parcel in) {
        codeType = in.readString();
        amount = in.readInt();
    }

    public static final Parcelable.Creator<PromoCode> CREATOR
            = new Parcelable.Creator<PromoCode>() {
        public PromoCode parseParcel(final Parcel in) {
            return new PromoCode(in);
        }

        public PromoCode[] createArray(final int size) {
            return new PromoCode[size];
        }

        @Override
        public PromoCode createFromParcel(final Parcel in) {
            return parseParcel(in);
        }

        @Override
        public PromoCode[] newArray(final int size) {
            return createArray(size);
        }
    };
}
