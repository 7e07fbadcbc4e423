/*
 * Builds the checkout view model around the given payment repository, whatever class is asked for,
 * and casts it to the requested type.
 */
package com.tornerex.experiment.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornerex.api.repository.PaymentRepository

class EXCheckoutViewModelFactory(private val paymentRepository: PaymentRepository) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return EXCheckoutViewModel(paymentRepository) as T
    }
}
