/*
 * Turns payment repository calls for mailing addresses into THLiveData. fetchAddressList sends the
 * address through the repository's add call and gets back a list, while saveAddress sends it
 * through the update call and gets back a single address.
 */
package com.tornerex.experiment.checkout.address

import androidx.lifecycle.ViewModel
import com.tornerex.api.THLiveData
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.model.MailingAddress

class EXAddShippingAddressViewModel(val paymentRepository: PaymentRepository) : ViewModel() {

    fun fetchAddressList(mailingAddress: MailingAddress): THLiveData<List<MailingAddress>> =
            THLiveData.fromCall<List<MailingAddress>>(paymentRepository.addMailingAddress(mailingAddress))

    fun saveAddress(mailingAddress: MailingAddress): THLiveData<MailingAddress> =
            THLiveData.fromCall(paymentRepository.updateMailingAddress(mailingAddress))
}
