/*
 * Wraps the repository's add-payment-method call for a nonce in a THLiveData, so each
 * addCreditCard call returns a new observable built from a new repository call.
 */
package com.tornerex.experiment.checkout.payment

import androidx.lifecycle.ViewModel
import com.tornerex.api.THLiveData
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.model.PaymentMethod

class EXAddCreditCardViewModel(val paymentRepository: PaymentRepository): ViewModel(){

  fun addCreditCard(nonce: String): THLiveData<PaymentMethod> {
    return THLiveData.fromCall(paymentRepository.addPaymentMethod(nonce))
  }
}
