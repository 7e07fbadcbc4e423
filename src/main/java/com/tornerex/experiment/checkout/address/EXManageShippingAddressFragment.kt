/*
 * Shows the user's saved shipping addresses in a list and lets them open one, add a new one, or
 * delete one with undo. The host activity must implement EXShippingAddressListener. onAttach
 * stores it before onCreate, which builds the view model, tells the host a fetch is starting and
 * starts the fetch. The view model publishes the result through addressesLiveData, which
 * onViewCreated observes to refill the shared addresses list and pass it to the adapter. A
 * deletion removes the row at once but calls the server only after the snackbar closes without an
 * undo.
 */
package com.tornerex.experiment.checkout.address

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tornerex.R
import com.tornerex.api.THResponse
import com.tornerex.api.TornerexAPI
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.MailingAddressAdapter
import com.tornerex.features.payflow.model.MailingAddress

import kotlinx.android.synthetic.main.fragment_manage_shipping_address.*

class EXManageShippingAddressFragment : Fragment(), MailingAddressAdapter.AddressSelectedListener {

    // Backing list that each fetch with data clears and refills; the adapter is created with this
    // same list.
    private val addresses: ArrayList<MailingAddress> = arrayListOf()

    private lateinit var exManageShippingAddressViewModel: EXManageShippingAddressViewModel
    private lateinit var listener: EXShippingAddressListener

    private var adapter: MailingAddressAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paymentRepository = PaymentRepository(TornerexAPI.paymentApiService)
        exManageShippingAddressViewModel = ViewModelProviders.of(this, EXManageShippingAddressViewModelFactory(paymentRepository)).get(EXManageShippingAddressViewModel::class.java)
        // onAttach runs before onCreate, so listener is already set here.
        listener.onAddressesRequested()
        loadAddresses()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host without the listener fails here, since the lateinit listener would otherwise
        // throw on its first use.
        if (context is EXShippingAddressListener) {
            listener = context
        } else throw IllegalAccessException("Implement EXShippingAddressListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_shipping_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = getString(R.string.manage_addresses)
        listener.setToolbarTitle(title)
        exManageShippingAddressViewModel.addressesLiveData.observe(viewLifecycleOwner, object : Observer<THResponse<List<MailingAddress>>> {
            override fun onChanged(t: THResponse<List<MailingAddress>>?) {
                // Only a response with data replaces the list, and an error response leaves the
                // current rows as they are. The loading indicator is hidden in both cases.
                t?.data?.let {
                    addresses.clear()
                    addresses.addAll(it)
                    setupAdapter()
                }
                listener.hideLoading()
            }
        })
        addressRV.layoutManager = LinearLayoutManager(context)
        addressRV.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        addShippingBtn.setOnClickListener {
            listener.goToAddShippingAddressView(true)
        }
    }

    private fun setupAdapter() {
        // The adapter is built once, when a context is available, and later fetches just push the
        // new list. With no context it stays null and the list shows nothing.
        if (adapter == null) context?.let {
            adapter = MailingAddressAdapter(it, addresses)
            adapter?.setAddressSelectedListener(this@EXManageShippingAddressFragment)
        } else {
            adapter?.setAddresses(addresses)
        }
        addressRV.adapter = adapter
    }

    fun loadAddresses() {
        exManageShippingAddressViewModel.fetchAddresses()
    }

    override fun onAddressSelected(address: MailingAddress, position: Int) {
        listener.goToAddShippingAddressView(true, address)
    }

    override fun onAddressDeleted(address: MailingAddress, position: Int) {
        // For example, deleting position 2 removes that row now, and tapping undo puts the same
        // address back at 2. Any other dismissal, such as a timeout or a swipe, deletes the
        // address on the server by id.
        adapter?.removeAddress(position)
        Snackbar.make(addressRV, R.string.address_deleted, Snackbar.LENGTH_SHORT)
                .setAction(R.string.undo, {
                    adapter?.insertAddress(position, address)
                })
                .addCallback(object : Snackbar.Callback(){
                    override fun onDismissed(snackbar: Snackbar?, event: Int) {
                        super.onDismissed(snackbar, event)
                        // Only delete if not undid the action
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION)
                            exManageShippingAddressViewModel.deleteMailingAddress(address.id)
                    }
                })
                .show()
    }

}
