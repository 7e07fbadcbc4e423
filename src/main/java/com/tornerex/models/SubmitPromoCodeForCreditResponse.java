/*
 * Holds two JSON fields read by Gson, code_type as a string and amount as an int, which stays 0 if
 * the key is absent.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

public class SubmitPromoCodeForCreditResponse {
    @SerializedName("code_type")
    private String codeType;

    @SerializedName("amount")
    private int amount;

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
