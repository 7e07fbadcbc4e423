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
 * Each method only builds a Retrofit Call; nothing is sent until the caller executes or enqueues
 * it.
 */
open class PaymentRepository(private val paymentApiService: PaymentAPIService) {

    // An id of -1 means "not set" and is sent as null
    open fun getPaymentSummary(lotId: Long?, productId: Long?, paymentInputDetails: PaymentInputDetails?):
            Call<PaymentSummary> = paymentApiService.getPaymentsSummary(if (lotId == -1L) null else lotId,
            productId,
            paymentInputDetails?.upsellIds,
            if (paymentInputDetails?.addressId == -1L) null else paymentInputDetails?.addressId,
            if (paymentInputDetails?.expeditedShippingId == -1L) null else paymentInputDetails?.expeditedShippingId)

    open fun addPaymentMethod(nonce: String): Call<PaymentMethod> =
            paymentApiService.postPaymentMethods(nonce)

    open fun addMailingAddress(mailingAddress: MailingAddress): Call<List<MailingAddress>> =
            paymentApiService.postMailingAddress(mailingAddress)

    open fun updateMailingAddress(mailingAddress: MailingAddress): Call<MailingAddress> =
            paymentApiService.putMailingAddress(mailingAddress.id, mailingAddress)

    /**
     * Arguments are passed through in the same order with no -1 mapping, so callers must send null
     * themselves for absent ids.
     */
    open fun executePayment(lotId: Long?, productId: Long?, paymentMethodOptionId: String?,
                            discountId: Long?, bitcoinTxHash: String?, addressId: Long?,
                            userCartId: Long?, upsellIds: List<Long>?, recipientName: String?,
                            recipientEmail: String?, recipientPhoneNumber: String?):
            Call<CompletedPaymentSummary> =
            paymentApiService.postExecutePayment(lotId,
                    productId,
                    paymentMethodOptionId,
                    discountId,
                    bitcoinTxHash,
                    addressId,
                    userCartId,
                    upsellIds,
                    recipientName,
                    recipientEmail,
                    recipientPhoneNumber)

    open fun getPaymentMethods(): Call<PaymentMethodsInfo> = paymentApiService.paymentMethods()

    open fun deletePaymentMethod(token: String): Call<List<PaymentMethod>> =
            paymentApiService.deletePaymentMethod(token)

    open fun getMailingAddresses(): Call<List<MailingAddress>> = paymentApiService.mailingAddresses()

    open fun deleteMailingAddress(mailingAddressId: Long): Call<List<MailingAddress>> =
            paymentApiService.deleteMailingAddress(mailingAddressId)
}
