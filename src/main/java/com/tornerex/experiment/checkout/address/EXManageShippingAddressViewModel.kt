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

    /**
     * Each result replaces the LiveData value. Observers get data on success or an error on
     * failure.
     */
    open fun fetchAddresses() {
        paymentRepository.getMailingAddresses().enqueue(object : Callback<List<MailingAddress>> {
            override fun onFailure(call: Call<List<MailingAddress>>?, t: Throwable?) {
                // An ErrorResponse passes through unchanged. Any other throwable is wrapped as a
                // local error carrying its message.
                addressesLiveData.value = if (t is ErrorResponse) THResponse(errorResponse = t) else THResponse(errorResponse = ErrorResponse(error = t?.localizedMessage, isNetworkError = true))
            }

            override fun onResponse(call: Call<List<MailingAddress>>?, response: Response<List<MailingAddress>>?) {
                // body() can be null for a non-2xx reply in Retrofit, which the fragment treats as
                // no data.
                addressesLiveData.value = THResponse(response?.body(), true)
            }
        })
    }

    open fun deleteMailingAddress(id: Long) {
        // Neither outcome touches addressesLiveData, so the list keeps the removal the fragment
        // already made.
        paymentRepository.deleteMailingAddress(id).enqueue(object : Callback<List<MailingAddress>> {
            override fun onFailure(call: Call<List<MailingAddress>>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<List<MailingAddress>>?, response: Response<List<MailingAddress>>?) {
            }
        })
    }

}
