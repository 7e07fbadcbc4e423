/*
 * Creates the add shipping address view model with the given payment repository, whatever class is
 * requested, and casts it to the requested type.
 */
package com.tornerex.experiment.checkout.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornerex.api.repository.PaymentRepository

class EXAddShippingAddressViewModelFactory(private val paymentRepository: PaymentRepository) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T  {
        return EXAddShippingAddressViewModel(paymentRepository) as T
    }
}
