/*
 * Callbacks the hosting activity gives the card fragments for navigation, toolbar title, progress
 * view, reporting an added card and reading the payment summary.
 */
package com.tornerex.experiment.checkout.payment

import com.tornerex.features.payflow.model.PaymentMethod
import com.tornerex.features.payflow.model.PaymentSummary

interface EXCreditCardListener {
  fun goToCreditCardView(addToBackstack: Boolean = true)
  fun setToolbarTitle(title: String)
  fun showProgress()
  fun hideProgress()
  fun onPaymentMethodAdded(paymentMethod: PaymentMethod?)
  fun getPaymentSummary(): PaymentSummary?
}
