package com.tornerex.features.payflow.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for payment methods returned from backend.
 */
public class PaymentMethodsInfo
{
    /**
     * Null when the response has no "on_file" key, since Gson leaves the field unset.
     */
    @SerializedName(value = "on_file")
    private List<PaymentMethod> paymentMethods;

    public List<PaymentMethod> getPaymentMethods()
    {
        return paymentMethods;
    }
}
