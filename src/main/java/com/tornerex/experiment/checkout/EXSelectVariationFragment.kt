/*
 * Shows the product's variations as radio buttons during checkout and records the chosen one in
 * the payment input details shared with the host. When its view is created it takes the summary
 * and input details from the host listener, adds the lot box child fragment once, builds one
 * button per variation, and shows or hides the sizing chart. Each selection overwrites discountId
 * and variationName on that same input details object, which the continue button hands back to the
 * listener. The hosting context must implement EXCheckoutFlowListener, or attaching throws.
 */
package com.tornerex.experiment.checkout

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.tornerex.R
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.features.lots.widget.ProductSizeChartView
import com.tornerex.features.payflow.LotBoxFragment
import com.tornerex.features.payflow.model.PaymentInputDetails
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.features.payflow.model.Variation

class EXSelectVariationFragment : Fragment(), RadioGroup.OnCheckedChangeListener {

    private lateinit var paymentSummary: PaymentSummary
    private lateinit var paymentInputDetails: PaymentInputDetails
    private lateinit var listener: EXCheckoutFlowListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the host as the listener that supplies the summary and input details and receives
        // the continue call.
        if(context is EXCheckoutFlowListener) {
            listener = context
        } else throw IllegalAccessException("Implement EXCheckoutFragmentListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_ex_select_variation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener.setToolbarTitle(getString(R.string.select_variant),false)
        listener.getPaymentSummary()?.let { paymentSummary = it }
        paymentInputDetails = listener.getPaymentInputDetails()
        // Show lot box
        if (childFragmentManager.findFragmentByTag(LotBoxFragment.CLASS_NAME) == null) {
            // Runs only when no fragment with this tag exists, so a lot box restored after
            // recreation is not added a second time.
            childFragmentManager.beginTransaction()
                    .add(R.id.fragmentLotDetailsBox, LotBoxFragment.newInstance(paymentSummary, true, true),
                            LotBoxFragment.CLASS_NAME)
                    .commit()
        }
        addVariationButtons()
        // Show Sizing Chart
        paymentSummary.product?.run {
            // A product gets its sizing ratings drawn. With no product, the chart is hidden
            // instead.
            requireView().findViewById<ProductSizeChartView>(R.id.sizingChart).setSizingRatings(sizingRatings)
        } ?: requireView().findViewById<ProductSizeChartView>(R.id.sizingChart).run { visibility = View.GONE }

        // Set onClickListener for buttons
        requireView().findViewById<Button>(R.id.continueBtn).setOnClickListener {
            // Passes back the same object that onCheckedChanged has been updating, so it carries
            // the latest selection.
            listener.continueCheckout(paymentInputDetails)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tracks the event only on first creation, not after a configuration change restores the
        // fragment.
        if (savedInstanceState == null) {
            THAnalytics.track(UserEventBuilder.create("user_variation_chooser")
                    .withLotId(paymentSummary.lotId)
                    .withProperty("invoice_id", paymentSummary.invoiceId)
                    .build())
        }
    }

    private fun addVariationButtons() {
        val variations = paymentSummary.variations
        val inflater = LayoutInflater.from(context)

        // The listener is set before any buttons are added, so the default check made in the loop
        // below also goes through onCheckedChanged and fills in the input details.
        requireView().findViewById<RadioGroup>(R.id.radioVariations).setOnCheckedChangeListener(this)

        for ((index, variation) in variations.withIndex()) {
            val button = inflater.inflate(R.layout.variation_button,
                    requireView().findViewById<RadioGroup>(R.id.radioVariations), false) as RadioButton

            button.text = variation.name
            button.tag = variation
            // The integer resource is read as a size in sp, because setTextSize(float) uses that
            // unit.
            button.textSize = resources.getInteger(R.integer.variation_text_size).toFloat()
            button.gravity = Gravity.START or Gravity.CENTER_VERTICAL

            requireView().findViewById<RadioGroup>(R.id.radioVariations).addView(button)

            // With discountId 0, the button at index 0 is checked. Later buttons are checked only
            // if their variationId equals 0. With discountId 5, only the button whose variationId
            // is 5 gets checked.
            if (paymentInputDetails.discountId > 0 || index != 0) {
                if (paymentInputDetails.discountId == variation.variationId) {
                    button.isChecked = true
                }
            } else button.isChecked = true
        }
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val button = group.findViewById<View>(checkedId)
        // Reads back the Variation stored as the tag in addVariationButtons. The cast expects
        // every checked child to be one of those buttons.
        val variation = button.tag as Variation
        paymentInputDetails.discountId = variation.variationId
        paymentInputDetails.variationName = variation.name
    }

}
