/*
 * Callbacks that a host activity implements for the manage address screen, which calls its title,
 * loading, fetch and navigation methods.
 */
package com.tornerex.experiment.checkout.address

import com.tornerex.features.payflow.model.MailingAddress
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.services.rest.objects.ErrorResponse

interface EXShippingAddressListener {

    fun showError(error: ErrorResponse?)

    fun setToolbarTitle(title: String)

    fun showAddresses(addresses: List<MailingAddress>?)

    /**
     * The manage fragment passes no address from the add button, and passes the tapped address
     * when a row is selected.
     */
    fun goToAddShippingAddressView(willRefresh: Boolean = true, address: MailingAddress? = null)

    fun getSelectedAddress(): MailingAddress?

    val paymentSummary: PaymentSummary?

    fun onAddressesRequested()

    fun onAddressPicked(address: MailingAddress?)

    fun hasAddresses(): Boolean

    fun hideLoading()

}
