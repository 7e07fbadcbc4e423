/*
 * Builds an EXManageCreditCardViewModel around the given repository; create ignores modelClass and
 * casts unchecked, so it only suits requests for that view model type.
 */
package com.tornerex.experiment.checkout.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornerex.api.repository.PaymentRepository

class EXManageCreditCardViewModelFactory(private val paymentRepository: PaymentRepository) : ViewModelProvider.NewInstanceFactory() {

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return EXManageCreditCardViewModel(paymentRepository) as T
  }
}
