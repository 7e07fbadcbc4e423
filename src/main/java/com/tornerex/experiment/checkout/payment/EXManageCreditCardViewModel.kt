/*
 * Holds the payment method list as LiveData of THResponse, filled by asynchronous repository calls
 * whose callbacks set its value. loadPaymentMethods replaces the value on every response or
 * failure. deletePaymentMethod only changes it indirectly, by reloading when a delete does not
 * succeed.
 */
package com.tornerex.experiment.checkout.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tornerex.api.THResponse
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.model.PaymentMethod
import com.tornerex.features.payflow.model.PaymentMethodsInfo
import com.tornerex.services.rest.objects.ErrorResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EXManageCreditCardViewModel(val paymentRepository: PaymentRepository): ViewModel() {
  private val paymentMethods: MutableLiveData<THResponse<List<PaymentMethod>>> = MutableLiveData()

  fun loadPaymentMethods() {
    paymentRepository.getPaymentMethods().enqueue(object: Callback<PaymentMethodsInfo> {
      override fun onFailure(call: Call<PaymentMethodsInfo>?, error: Throwable?) {
        // An ErrorResponse failure is passed on as it is; any other throwable is wrapped with its
        // localized message.
        paymentMethods.value = when (error) {
          is ErrorResponse -> THResponse(null, false, false, error)
          else -> THResponse(null, false, false, ErrorResponse(null, error?.localizedMessage, true, null, null, null, null))
        }
      }

      override fun onResponse(call: Call<PaymentMethodsInfo>?, response: Response<PaymentMethodsInfo>?) {
        // Every HTTP response, including an error status, is stored this way; a missing body gives
        // null data.
        paymentMethods.value = THResponse(response?.body()?.paymentMethods, true)
      }
    })
  }

  fun deletePaymentMethod(token: String) {
    // A failed delete reloads the list, so the card the fragment already removed shows again.
    paymentRepository.deletePaymentMethod(token).enqueue(object: Callback<List<PaymentMethod>> {
      override fun onFailure(call: Call<List<PaymentMethod>>?, error: Throwable?) {
        loadPaymentMethods()
      }

      override fun onResponse(call: Call<List<PaymentMethod>>?, response: Response<List<PaymentMethod>>?) {
        // Both a null response and a non-2xx status reload the list.
        if (response?.isSuccessful != true) loadPaymentMethods()
      }
    })
  }

  fun getPaymentMethods(): MutableLiveData<THResponse<List<PaymentMethod>>> = paymentMethods
}
