/*
 * Holds the address list for the manage screen and calls the payment repository through
 * asynchronous Retrofit calls. fetchAddresses turns each reply into a THResponse on
 * addressesLiveData that carries either the body or an ErrorResponse. deleteMailingAddress
 * publishes nothing itself and starts a fresh fetch when the delete does not succeed.
 */
package com.tornerex.experiment.checkout.address

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tornerex.api.THResponse
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.model.MailingAddress
import com.tornerex.services.rest.objects.ErrorResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class EXManageShippingAddressViewModel(open val paymentRepository: PaymentRepository) : ViewModel() {

    open val addressesLiveData = MutableLiveData<THResponse<List<MailingAddress>>>()

    open fun fetchAddresses() {
        paymentRepository.getMailingAddresses().enqueue(object : Callback<List<MailingAddress>> {
            override fun onFailure(call: Call<List<MailingAddress>>?, t: Throwable?) {
                // A throwable that is already an ErrorResponse is passed on as it is. Anything
                // else is wrapped with its localized message and marked as a network error.
                addressesLiveData.value = if (t is ErrorResponse) THResponse(errorResponse = t) else THResponse(errorResponse = ErrorResponse(error = t?.localizedMessage, isNetworkError = true))
            }

            override fun onResponse(call: Call<List<MailingAddress>>?, response: Response<List<MailingAddress>>?) {
                // A non-2xx reply is published as an error carrying the status message.
                addressesLiveData.value = if (response?.isSuccessful == true) THResponse(response.body(), true) else THResponse(errorResponse = ErrorResponse(error = response?.message(), isNetworkError = false))
            }
        })
    }

    open fun deleteMailingAddress(id: Long) {
        // On success the list keeps the removal the fragment already made; on failure the
        // addresses are fetched again so the list matches the server.
        paymentRepository.deleteMailingAddress(id).enqueue(object : Callback<List<MailingAddress>> {
            override fun onFailure(call: Call<List<MailingAddress>>?, t: Throwable?) {
                fetchAddresses()
            }

            override fun onResponse(call: Call<List<MailingAddress>>?, response: Response<List<MailingAddress>>?) {
                // A null response also counts as a failure here and triggers a refetch.
                if (response?.isSuccessful != true) fetchAddresses()
            }
        })
    }

}
