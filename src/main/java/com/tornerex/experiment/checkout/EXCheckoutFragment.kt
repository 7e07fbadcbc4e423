/*
 * Shows the checkout screen: it embeds a lot box and a pricing summary as child fragments. It
 * fills the variation, seller note, shipping, payment and upsell rows from the payment summary and
 * payment input details that the host supplies through EXCheckoutFlowListener. The host must
 * implement that listener, which is captured on attach. The listener is the only source of data
 * and the target of every edit or continue action. refreshViews re-reads both objects and redraws
 * everything, while the upsell add and remove callbacks edit the input details, hand them back to
 * the host and signal a payment change.
 */
package com.tornerex.experiment.checkout

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.tornerex.R
import com.tornerex.analytics.THInsightsManager
import com.tornerex.features.payflow.LotBoxFragment
import com.tornerex.features.payflow.PricingSummaryFragment
import com.tornerex.features.payflow.UpsellView
import com.tornerex.features.payflow.model.ExpeditedShipping
import com.tornerex.features.payflow.model.PaymentInputDetails
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.features.payflow.model.Upsell
import com.tornerex.utils.PaymentsUtil

import kotlinx.android.synthetic.main.fragment_checkout.*

import timber.log.Timber

class EXCheckoutFragment : Fragment(), UpsellView.AddUpsellListener, UpsellView.RemoveUpsellListener {

    /**
     * Set in onAttach; every read of checkout data and every edit or continue action goes through
     * it.
     */
    private lateinit var listener: EXCheckoutFlowListener
    /**
     * Assigned only in populateFragments; refreshViews checks isInitialized before using it and
     * otherwise calls populateFragments to create it.
     */
    private lateinit var pricingSummaryFragment: PricingSummaryFragment

    private var paymentSummary: PaymentSummary? = null
    /**
     * Assigned on each refreshViews; the upsell callbacks read it, which works because the
     * UpsellViews that trigger them are only created inside refreshViews after this assignment.
     */
    private lateinit var paymentInputDetails: PaymentInputDetails
    /**
     * Recomputed on each refreshViews; together with hasPayment it decides which action the
     * continue button takes.
     */
    private var hasShippingAddress = false
    private var hasPayment = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to a context that does not implement EXCheckoutFlowListener throws, so a
        // missing host contract shows up at attach time rather than at the first listener call.
        if (context is EXCheckoutFlowListener) {
            listener = context
        } else {
            throw IllegalAccessException("Implement EXCheckoutFlowListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener.setTitle(getString(R.string.checkout), true)
        populateFragments()
    }

    private fun populateFragments() {
        // With no summary yet, no child fragments are added and pricingSummaryFragment stays
        // uninitialized, so a later refreshViews that finds a summary will call back here.
        val ps = listener.getPaymentSummary() ?: return
        val transaction = childFragmentManager.beginTransaction()
        val lotBoxFragment = LotBoxFragment.newInstance(ps, false, true)
        pricingSummaryFragment = PricingSummaryFragment.newInstance(ps)
        // replace with fixed tags means a repeated call swaps the children in these containers
        // instead of stacking new ones.
        transaction.replace(R.id.fragment_lot_details_box, lotBoxFragment, LotBoxFragment.CLASS_NAME)
        transaction.replace(R.id.payment_summary_fragment, pricingSummaryFragment, PricingSummaryFragment.className)
        transaction.commit()
        // refreshViews hands the summary to pricingSummaryFragment once it has been assigned here.
        refreshViews()
    }

    /**
     * The payment type is matched against fixed strings; any other value counts as none of the
     * three kinds.
     */
    private fun isGooglePay(): Boolean {
        return listener.getPaymentType() == "googlepay_payment"
    }

    private fun isPayPal(): Boolean {
        return listener.getPaymentType() == "paypal_payment"
    }

    private fun isCreditCard(): Boolean {
        return listener.getPaymentType() == "credit_card_payment"
    }

    /**
     * Needs the fragment's view to exist, since it sets text and visibility on layout views; it
     * can be called repeatedly and rebuilds the upsell list each time.
     */
    fun refreshViews() {
        paymentSummary = listener.getPaymentSummary()
        paymentInputDetails = listener.getPaymentInputDetails()

        // An address counts if the user entered one or the summary carries a default, e.g. no
        // entered address but a default address still gives true.
        hasShippingAddress = paymentInputDetails.getMailingAddress() != null || paymentSummary?.getDefaultShippingAddress() != null
        // && binds tighter than ||, so Google Pay or PayPal alone count as a payment, while a
        // credit card counts only when a payment method object is present.
        hasPayment = isGooglePay() || isPayPal() || isCreditCard() && paymentInputDetails.getPaymentMethod() != null

        // A missing payment takes priority over a missing address, e.g. with neither set the
        // button asks for a payment method; only with both set does it place the order.
        if (!hasPayment) {
            continueBtn.setText(R.string.add_payment_method)
            continueBtn.setOnClickListener(paymentEditListener)
        } else if (!hasShippingAddress) {
            continueBtn.setText(R.string.add_shipping_addr)
            continueBtn.setOnClickListener(continueWithoutAddressListener)
        } else {
            continueBtn.setText(R.string.place_order_now)
            continueBtn.setOnClickListener(continueListener)
        }

        // The rows are updated only when a summary exists; with a null summary they keep their
        // previous state.
        paymentSummary?.run {
            // Variation
            if (!paymentInputDetails.variationName.isNullOrEmpty()) {
                variationView.visibility = View.VISIBLE
                variationView.setHeaderText(R.string.variation)
                variationView.setSelectedText(paymentInputDetails.variationName)
                variationView.setEditClickListener { listener.editVariation(true) }
            } else {
                variationView.visibility = View.GONE
            }

            // Seller message
            if (!paymentInputDetails.getNote().isNullOrEmpty()) {
                linkViewSellerNote.visibility = View.VISIBLE
                linkViewSellerNote.text = paymentInputDetails.getNote()
                linkViewSellerNote.setOnClickListener { listener.editSellerNote() }
            } else {
                linkViewSellerNote.visibility = View.GONE
            }

            // Shipping Address
            if (!hasShippingAddress) {
                shippingAddressView.visibility = View.GONE
            } else {
                shippingAddressView.visibility = View.VISIBLE
                shippingAddressView.setEditClickListener { listener.onShippingEditClick() }
                shippingAddressView.setHeaderText(R.string.shipping)

                (paymentInputDetails.getMailingAddress() ?: paymentSummary?.getDefaultShippingAddress())?.run {
                    shippingAddressView.setSelectedText(this.toDisplayString())
                }
            }

            // Payment Method
            if (!hasPayment) paymentView.visibility = View.GONE else {
                paymentView.visibility = View.VISIBLE
                paymentView.setEditClickListener { listener.onPaymentEditClick() }
                paymentView.setHeaderText(R.string.payment_method)

                if (isPayPal()) {
                    paymentView.setSelectedText(getString(R.string.pay_with_paypal))
                    paymentView.setDrawableLeft(R.drawable.card_paypal_logo)
                } else if (isGooglePay()) {
                    paymentView.setSelectedText(getString(R.string.pay_with_google))
                    paymentView.setDrawableLeft(R.drawable.ic_google_pay_logo)
                } else {
                    // In this branch hasPayment can only be true through a credit card with a
                    // payment method, so the let body is expected to run.
                    paymentInputDetails.getPaymentMethod()?.let {
                        paymentView.setSelectedText(it.description)
                        paymentView.setDrawableLeft(PaymentsUtil.getCardIconResource(it.type))
                    }
                }
            }

            // Upsells
            val upsells = ArrayList<Upsell>()
            paymentSummary?.getUpsells()?.let { upsells.addAll(it) }
            paymentSummary?.getExpeditedShipping()?.let { upsells.add(it) }

            if (upsells.isNotEmpty()) {
                specialOffersLayout.visibility = View.VISIBLE
                // Clearing first keeps repeated refreshes from adding duplicate upsell views.
                layoutUpsells.removeAllViews()
                val offset = resources.getDimensionPixelSize(R.dimen.upsell_top_offset)
                val ids = paymentInputDetails.getUpsellIds()
                for (upsell in upsells) {
                    val layParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Expedited shipping is tracked through the expedited shipping id rather than the
                    // upsell id list, so either match marks the offer as selected.
                    val selected = ids.contains(upsell.getUpsellId()) || upsell.getUpsellId() == paymentInputDetails.getExpeditedShippingId()
                    layParams.topMargin = offset
                    UpsellView(activity!!, upsell, selected).apply {
                        setRemoveUpsellListener(this@EXCheckoutFragment)
                        setAddUpsellListener(this@EXCheckoutFragment)
                    }.let { view -> layoutUpsells.addView(view, layParams) }
                }
            } else specialOffersLayout.visibility = View.GONE

            // Hands the summary (this, inside run) to the pricing fragment; on the first pass
            // populateFragments creates it and calls refreshViews again, which then takes the
            // first branch because the field is now initialized.
            if (::pricingSummaryFragment.isInitialized) pricingSummaryFragment.setPaymentSummary(this) else populateFragments()
        }
    }

    override fun onUpsellAdded(upsell: Upsell) {
        Timber.d("Adding upsell")
        // Tracking uses the summary loaded at the last refresh and happens before the input
        // details change.
        THInsightsManager.trackUpsellAdded(paymentSummary?.getTrackingIds())
        if (upsell is ExpeditedShipping) {
            // Choosing expedited shipping overwrites the expedited shipping id, so only one can be
            // selected at a time.
            paymentInputDetails.setExpeditedShippingId(upsell.getUpsellId())
        } else {
            paymentInputDetails.addUpsellId(upsell.getUpsellId())
        }
        // The edited details are handed back to the host before onPaymentChanged is signalled;
        // onUpsellRemoved keeps the same order.
        listener.updatePaymentInputDetails(paymentInputDetails)
        listener.onPaymentChanged()
    }

    override fun onUpsellRemoved(upsell: Upsell) {
        Timber.d("Remove upsell")
        THInsightsManager.trackUpsellRemoved(paymentSummary?.getTrackingIds())
        if (upsell is ExpeditedShipping) {
            // -1 marks "no expedited shipping"; fetchCompletedPayment drops non-positive ids, so no
            // expedited shipping id is sent.
            paymentInputDetails.setExpeditedShippingId(-1L)
        } else {
            paymentInputDetails.removeUpsellId(upsell.getUpsellId())
        }
        listener.updatePaymentInputDetails(paymentInputDetails)
        listener.onPaymentChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Property initializers run at construction, so these listeners exist before onViewCreated
     * first calls refreshViews.
     */
    private val paymentEditListener = View.OnClickListener { listener.onPaymentEditClick() }
    private val continueWithoutAddressListener = View.OnClickListener { listener.onContinueWithoutAddress() }
    private val continueListener = View.OnClickListener { listener.onContinueClick() }
}
