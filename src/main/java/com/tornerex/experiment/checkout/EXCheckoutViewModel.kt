/*
 * Loads the payment summary for an invoice or lot and starts payment execution through
 * PaymentRepository. loadPaymentSummary publishes both success and failure into responseLiveData.
 * fetchCompletedPayment instead builds its request from PaymentInputDetails and returns its own
 * THLiveData for the caller to observe.
 */
package com.tornerex.experiment.checkout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tornerex.api.THLiveData
import com.tornerex.api.THResponse
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.model.CompletedPaymentSummary
import com.tornerex.features.payflow.model.PaymentInputDetails
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.services.rest.objects.ErrorResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class EXCheckoutViewModel constructor(
        open val paymentRepository: PaymentRepository) : ViewModel() {

    /**
     * Single stream for summary results: successes carry the response body and failures carry an
     * ErrorResponse.
     */
    open val responseLiveData = MutableLiveData<THResponse<PaymentSummary>>()

    open fun loadPaymentSummary(invoiceId: Long?, lotId: Long?, paymentInputDetails: PaymentInputDetails?) {
        paymentRepository.getPaymentSummary(invoiceId, lotId, paymentInputDetails).enqueue(object : Callback<PaymentSummary> {
            override fun onResponse(call: Call<PaymentSummary>?, response: Response<PaymentSummary>?) {
                // Every HTTP reply lands here, including non-2xx ones, for which Retrofit's body()
                // is null, so a published result can hold a null summary.
                responseLiveData.value = THResponse(response?.body(), true)
            }

            override fun onFailure(call: Call<PaymentSummary>?, t: Throwable?) {
                // A failure that already is an ErrorResponse is passed on unchanged; any other
                // throwable becomes an ErrorResponse flagged as a network error with its localized
                // message, and a null throwable gives a null message.
                val errorResponse = when (t) {
                    is ErrorResponse -> THResponse<PaymentSummary>(errorResponse = t)
                    else -> THResponse<PaymentSummary>(errorResponse = ErrorResponse(error = t?.localizedMessage, isNetworkError = true))
                }
                responseLiveData.value = errorResponse
            }
        })
    }

    /**
     * The request is built here and wrapped by THLiveData.fromCall; nothing is published on
     * responseLiveData, and sca is passed through unchanged as btnRef.
     */
    open fun fetchCompletedPayment(paymentInputDetails: PaymentInputDetails, sca: String?): THLiveData<CompletedPaymentSummary> {
        val call = with(paymentInputDetails) {
            // Non-positive ids are turned into null so they are left out of the request, e.g. an
            // expedited shipping id of -1 becomes null.
            val invoiceId: Long? = getInvoiceId().takeIf { it > 0L }
            val nonce = getNonce()
            val shippingId = getShippingId().takeIf { it > 0 }
            val discountCodeId = getDiscountId().takeIf { it > 0 }
            val addressId = getAddressId().takeIf { it > 0 }
            val expeditedShippingId = getExpeditedShippingId().takeIf { it > 0 }
            // When a nonce is present, no payment method id is sent.
            val paymentMethodId = if (nonce.isNullOrEmpty()) getPaymentMethodId() else null
            paymentRepository.executePayment(
                    lotId = invoiceId,
                    invoiceId = shippingId,
                    note = getNote(),
                    variationId = discountCodeId,
                    paymentToken = paymentMethodId,
                    mailingAddressId = addressId,
                    expeditedShippingId = expeditedShippingId,
                    upsellIds = getUpsellIds(),
                    nonce = nonce,
                    source = getViewSource(),
                    btnRef = sca)
        }
        return THLiveData.fromCall(call)
    }
}
