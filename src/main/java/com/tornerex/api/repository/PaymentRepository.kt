/*
 * Forwards each payment operation (summary, payment methods, mailing addresses, execution) to
 * PaymentAPIService and returns the Retrofit Call without running it, so the caller chooses to
 * execute or enqueue it. Only getPaymentSummary reshapes its inputs; every other method passes its
 * arguments through unchanged.
 */
package com.tornerex.api.repository

import com.tornerex.api.PaymentAPIService
import com.tornerex.features.payflow.model.CompletedPaymentSummary
import com.tornerex.features.payflow.model.MailingAddress
import com.tornerex.features.payflow.model.PaymentInputDetails
import com.tornerex.features.payflow.model.PaymentMethod
import com.tornerex.features.payflow.model.PaymentMethodsInfo
import com.tornerex.features.payflow.model.PaymentSummary
import retrofit2.Call

/**
 * No state is held beyond the injected service. In getPaymentSummary, lotId and upsellIds pass
 * through untouched, and a null paymentInputDetails sends null for upsells, address and shipping.
 */
open class PaymentRepository(private val paymentApiService: PaymentAPIService) {

    // An id of -1 means "not set" and is sent as null
    open fun getPaymentSummary(invoiceId: Long?, lotId: Long?, paymentInputDetails: PaymentInputDetails?):
            Call<PaymentSummary> = paymentApiService.getPaymentsSummary(if (invoiceId == -1L) null else invoiceId,
            lotId,
            paymentInputDetails?.upsellIds,
            if (paymentInputDetails?.addressId == -1L) null else paymentInputDetails?.addressId,
            if (paymentInputDetails?.expeditedShippingId == -1L) null else paymentInputDetails?.expeditedShippingId)

    open fun addPaymentMethod(nonce: String): Call<PaymentMethod> =
            paymentApiService.postPaymentMethods(nonce)

    /**
     * The response type is a whole list of addresses, not only the new one.
     */
    open fun addMailingAddress(mailingAddress: MailingAddress): Call<List<MailingAddress>> =
            paymentApiService.postMailingAddress(mailingAddress)

    /**
     * The id comes from the address itself and is sent alongside the body, so it must already be
     * set.
     */
    open fun updateMailingAddress(mailingAddress: MailingAddress): Call<MailingAddress> =
            paymentApiService.putMailingAddress(mailingAddress.id, mailingAddress)

    /**
     * Arguments are forwarded by position and several share the types Long? and String?, so
     * reordering either list would still compile but fill the wrong fields. Unlike
     * getPaymentSummary, -1 ids are not turned into null here.
     */
    open fun executePayment(lotId: Long?, invoiceId: Long?, note: String?,
                            variationId: Long?, paymentToken: String?, mailingAddressId: Long?,
                            expeditedShippingId: Long?, upsellIds: List<Long>?, nonce: String?,
                            source: String?, btnRef: String?):
            Call<CompletedPaymentSummary> =
            paymentApiService.postExecutePayment(lotId,
                    invoiceId,
                    note,
                    variationId,
                    paymentToken,
                    mailingAddressId,
                    expeditedShippingId,
                    upsellIds,
                    nonce,
                    source,
                    btnRef)

    open fun getPaymentMethods(): Call<PaymentMethodsInfo> = paymentApiService.paymentMethods()

    open fun deletePaymentMethod(token: String): Call<List<PaymentMethod>> =
            paymentApiService.deletePaymentMethod(token)

    open fun getMailingAddresses(): Call<List<MailingAddress>> = paymentApiService.mailingAddresses()

    open fun deleteMailingAddress(mailingAddressId: Long): Call<List<MailingAddress>> =
            paymentApiService.deleteMailingAddress(mailingAddressId)
}
