/*
 * Builds the shipping address view model with its payment repository, since the default factory
 * can only call a no-argument constructor.
 */
package com.tornerex.experiment.checkout.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tornerex.api.repository.PaymentRepository

open class EXManageShippingAddressViewModelFactory(private val paymentRepository: PaymentRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, so this cast holds only when the address view model is the class
        // requested.
        return EXManageShippingAddressViewModel(paymentRepository) as T
    }

}
