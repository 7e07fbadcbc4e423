/*
 * Lets the user pick one of the invoice's shipping addresses from radio rows, or go on to add a
 * new one. The host activity must implement EXCheckoutFlowListener. onViewCreated reads the
 * payment summary and the current selection from the host, builds one row per address, and reports
 * a pick through onAddressPicked. Each click is logged to analytics before the host is told.
 */
package com.tornerex.experiment.checkout.address

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.tornerex.R
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.experiment.checkout.EXCheckoutFlowListener
import com.tornerex.features.payflow.model.PaymentSummary

import kotlinx.android.synthetic.main.fragment_select_shipping_address.*

class EXSelectShippingAddressFragment : Fragment() {

    private lateinit var paymentSummary: PaymentSummary
    private lateinit var listener: EXCheckoutFlowListener

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is EXCheckoutFlowListener) {
            listener = context
        } else throw IllegalAccessException("Implement EXCheckoutFlowListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_shipping_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // paymentSummary is read in populateShippingMethods and in the button handler, so it has
        // to be set here from the host's summary.
        listener.getPaymentSummary()?.let { paymentSummary = it }
        val title = getString(R.string.manage_addresses)
        listener.setTitle(title, false)
        populateShippingMethods()
        addShippingAddressButton.setOnClickListener {
            // The add click is logged only when the summary has an address list, but the flow
            // moves to the next step in every case.
            paymentSummary.shippingAddresses?.let {
                THAnalytics.track(UserEventBuilder.create("user_shipping_address_add_click")
                        .withProperty("invoice_id", paymentSummary.invoiceId)
                        .withProperty("shipping_address_count", it.size)
                        .build())
            }
            listener.goToNextStep()
        }
    }

    private fun populateShippingMethods() {
        paymentSummary.shippingAddresses?.let { mailingAddressList ->
            val shippingAddressSelected = listener.getCheckoutState().getSelectedAddress()
            // Clearing first keeps rows from doubling when the view is created again.
            radioGroupShippingAddresses.removeAllViews()
            // An empty list gives the range 0..-1, so no rows are added.
            for (i in 0..(mailingAddressList.size - 1)) {
                // Rows reuse the card selection layout, so its card number text view holds the
                // formatted address and its card icon is hidden.
                val view = layoutInflater.inflate(R.layout.card_card_selection_radio, radioGroupShippingAddresses, false)
                view.layoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val addressTxtView = view.findViewById<TextView>(R.id.cardNumberTxtView)
                val imgView = view.findViewById<ImageView>(R.id.cardImgView)
                val radioBtn = view.findViewById<RadioButton>(R.id.radioBtn)
                // Set address text and hide the icon
                context?.let {
                    addressTxtView.text = mailingAddressList[i].formatAddress(it)
                }
                view.tag = mailingAddressList[i]
                imgView.visibility = View.GONE
                radioGroupShippingAddresses.addView(view)
                // The selected address is matched with ==, so the match depends on MailingAddress
                // equality rather than on identity.
                if (shippingAddressSelected != null && shippingAddressSelected == mailingAddressList[i]) radioBtn.isChecked = true
                // One listener serves both the row and its radio button, so a tap on either logs
                // the same events and picks the address at index i.
                val clickListener = View.OnClickListener {
                    THAnalytics.track(UserEventBuilder.create("user_shipping_address_click")
                            .withProperty("shipping_address_count", mailingAddressList.size)
                            .withProperty("invoice_id", paymentSummary.invoiceId)
                            .build())
                    THInsightsManager.trackShippingAddressClicked(paymentSummary.trackingIds)
                    listener.onAddressPicked(mailingAddressList[i])
                }
                view.setOnClickListener(clickListener)
                radioBtn.setOnClickListener(clickListener)
            }

        }
    }

}
