/*
 * Shows the checkout step where the user picks a payment method: saved cards in a radio list, plus
 * Google Pay, PayPal and new-card buttons. The host activity must implement
 * EXCheckoutFlowListener. It supplies the payment summary and Google Pay availability, and it
 * receives each choice. onAttach stores the listener, then onViewCreated runs setupViews to load
 * the summary, build the card rows and hide unsupported buttons before wiring the clicks. Every
 * click logs an analytics event with the shared properties from buildAnalyticsProperties before it
 * notifies the listener.
 */
package com.tornerex.experiment.checkout.payment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.collection.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.tornerex.R
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.experiment.checkout.EXCheckoutFlowListener
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.utils.PaymentsUtil
import com.tornerex.utils.SharedPreferencesUtil

class EXSelectPaymentFragment : Fragment() {

    private lateinit var listener: EXCheckoutFlowListener
    /**
     * Set only in setupViews, and only when fetchPaymentSummary returns a value; every other
     * method reads it, so they all depend on setupViews having run first.
     */
    private lateinit var paymentSummary: PaymentSummary

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity is the only listener source, so attaching to a host that doesn't
        // implement the interface fails with an exception.
        if (context is EXCheckoutFlowListener) {
            listener = context
        } else {
            throw IllegalAccessException("Implement EXCheckoutFlowListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_select_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called here because setupViews reads view, which is non-null only after onCreateView has
        // returned.
        setupViews()

        view.findViewById<LinearLayout>(R.id.googlePayBtn).setOnClickListener {
            THAnalytics.track(UserEventBuilder.create("user_payment_method_android_pay_click")
                .withProperties(buildAnalyticsProperties())
                .withLotId(paymentSummary.lotId)
                .build())
            listener.onGooglePayClicked()
        }

        view.findViewById<LinearLayout>(R.id.paypalPayBtn).setOnClickListener {
            THAnalytics.track(UserEventBuilder.create("user_payment_method_paypal_click")
                .withProperties(buildAnalyticsProperties())
                .withLotId(paymentSummary.lotId)
                .build())
            listener.onPaypalClicked()
        }

        view.findViewById<LinearLayout>(R.id.addCCBtn).setOnClickListener {
            THAnalytics.track(UserEventBuilder.create("user_payment_method_new_credit_card_click")
                .withProperties(buildAnalyticsProperties())
                .withLotId(paymentSummary.lotId)
                .build())
            listener.onNewCreditCardClicked()
        }
    }

    fun setupViews() {
        listener.fetchPaymentSummary()?.also {
            paymentSummary = it
        }

        listener.setToolbarTitle(getString(R.string.payment_method_title), false)

        // Runs after paymentSummary is assigned above, since populatePaymentMethods reads it
        // straight away.
        populatePaymentMethods()

        if (!listener.isGooglePayAvailable()) {
            view!!.findViewById<LinearLayout>(R.id.googlePayBtn).visibility = View.GONE
        }

        if (!paymentSummary.supportsPaypal()) {
            view!!.findViewById<LinearLayout>(R.id.paypalPayBtn).visibility = View.GONE
        }
    }

    private fun populatePaymentMethods() {
        // A null list returns early and leaves the saved-payments section untouched, while an
        // empty list hides it below.
        val cards = paymentSummary.getPaymentMethods() ?: return
        val defaultPaymentMethod = paymentSummary.getDefaultPaymentMethod()

        view!!.findViewById<LinearLayout>(R.id.savedPaymentsLayout).visibility =
                if (cards.isEmpty()) View.GONE else View.VISIBLE

        // setupViews is public and can run again, so old rows are removed first to avoid duplicate
        // cards.
        view!!.findViewById<RadioGroup>(R.id.radioGroupPaymentMethods).removeAllViews()

        //inflate cards
        val li = LayoutInflater.from(activity)
        if (cards.size > 0) {
            for (i in 0 until cards.size) {
                val container = li.inflate(R.layout.cc_btn_item, view!!.findViewById<RadioGroup?>(R.id.radioGroupPaymentMethods), false)
                // Replaces the inflated params with RadioGroup params so each row fills the
                // group's width.
                container.layoutParams = RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                val numTxtV = container.findViewById<TextView>(R.id.cardNumberTxtView)
                val cardImgView = container.findViewById<ImageView>(R.id.cardImgView)
                val radioBtn = container.findViewById<RadioButton>(R.id.radioBtn)

                numTxtV.text = cards[i].description
                container.tag = cards[i]

                cardImgView.setImageResource(PaymentsUtil.getCardIconResource(cards[i].type))

                view!!.findViewById<RadioGroup>(R.id.radioGroupPaymentMethods).addView(container)

                //default
                if (SharedPreferencesUtil.getSelectedPaymentType() == "credit_card_payment"
                        && defaultPaymentMethod != null && defaultPaymentMethod == cards[i]) {
                    // A row starts checked only when the stored selection type is credit card and
                    // this card equals the default. For example, with three cards and a default
                    // equal to the second, only the second row is pre-checked.
                    radioBtn.isChecked = true
                }

                // Click selected credit card
                val clickListener = View.OnClickListener {
                    val group = view!!.findViewById<RadioGroup>(R.id.radioGroupPaymentMethods)
                    // The RadioButtons sit inside row layouts rather than directly in the
                    // RadioGroup, so the group can't enforce single choice itself. This loop
                    // checks the clicked row's button and clears all the others.
                    for (j in 0 until group.childCount) {
                        val row = group.getChildAt(j)
                        row.findViewById<RadioButton>(R.id.radioBtn)?.isChecked = row === container
                    }
                    THAnalytics.track(UserEventBuilder.create("user_payment_method_credit_card_click")
                            .withProperties(buildAnalyticsProperties())
                            .withLotId(paymentSummary.lotId)
                            .build())
                    THInsightsManager.trackInsights(paymentSummary.trackingIds)
                    // cards[i] is captured per loop pass, so each row reports its own card.
                    listener.onPaymentMethodSelected(cards[i])
                }
                container.setOnClickListener(clickListener)
                // The row and its button share one handler, so tapping either one selects the card
                // the same way.
                radioBtn.setOnClickListener(clickListener)
            }
        }
    }

    /**
     * Rebuilt on every click so the values reflect the current summary and Google Pay state.
     * payment_method_count is null when the method list is null.
     */
    private fun buildAnalyticsProperties(): Map<String, Any?> {
        val map: MutableMap<String, Any?> = ArrayMap()
        map["payment_method_count"] = paymentSummary.getPaymentMethods()?.size
        map["invoice_id"] = paymentSummary.getInvoiceId()
        map["android_pay_ready"] = listener.isGooglePayAvailable()
        map["show_paypal"] = paymentSummary.supportsPaypal()
        return map
    }
}
