/*
 * Shows the seller's question in a checkout step, collects the buyer's answer and passes it on
 * through the host activity. onAttach requires the host to implement EXCheckoutFlowListener, and
 * onViewCreated reads the payment summary and input details from it before wiring the views.
 * Tapping Continue, or the keyboard Done action with a non-empty answer, stores the answer in the
 * details' note and calls proceedToPayment. A lot-details child fragment is added once, and the
 * size chart is shown only when the summary has a product.
 */
package com.tornerex.experiment.checkout

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tornerex.R
import com.tornerex.features.lots.widget.ProductSizeChartView
import com.tornerex.features.payflow.LotBoxFragment
import com.tornerex.features.payflow.model.PaymentInputDetails
import com.tornerex.features.payflow.model.PaymentSummary

class EXAnswerSellerQuestionFragment : Fragment() {

  /**
   * This is set in onViewCreated only when the listener's summary is non-null, and it is read
   * later in that same method, where an unset value throws UninitializedPropertyAccessException.
   */
  private lateinit var paymentSummary : PaymentSummary
  private lateinit var paymentInputDetails : PaymentInputDetails
  /**
   * This is the host activity, captured in onAttach before any view callback runs.
   */
  private lateinit var listener : EXCheckoutFlowListener
  override fun onAttach(context: Context?) {
    super.onAttach(context)
    if (context is EXCheckoutFlowListener) {
      listener = context
    } else {
      throw IllegalAccessException("Implement EXCheckoutFragmentListener")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.ex_seller_question_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    listener.setTitle(getString(R.string.select_variant), false)
    listener.paymentSummary?.let {
      paymentSummary = it
    }
    paymentInputDetails = listener.paymentInputDetails
    // The answer is kept in note, so a previous answer is shown again.
    if (!paymentInputDetails.note.isNullOrEmpty()) {
      requireView().findViewById<EditText>(R.id.answerEditTxtView).setText(paymentInputDetails.note.toString())
    }

    requireView().findViewById<EditText>(R.id.answerEditTxtView).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
        // Enable or disable the submit button based on whether the answer is empty or not
        requireView().findViewById<Button>(R.id.continueBtn).isEnabled = requireView().findViewById<EditText>(R.id.answerEditTxtView).text.isNotEmpty()
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Not needed
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Not needed
      }

    })

    // Returning true marks Done as handled even when the field is empty, in which case nothing is
    // submitted. Every other action returns false, so default handling applies.
    requireView().findViewById<EditText>(R.id.answerEditTxtView).setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        if (requireView().findViewById<EditText>(R.id.answerEditTxtView).text.isNotEmpty()) {
          submitAnswer()
        }
        true
      } else {
        false
      }
    }

    requireView().findViewById<TextView>(R.id.sellerQuestionTxtView).text = paymentSummary.prompt
    // The tag lookup keeps a second LotBoxFragment from being added when the view is recreated
    // while the child manager still holds the first one.
    if (childFragmentManager.findFragmentByTag(LotBoxFragment.CLASS_NAME) == null) {
      childFragmentManager.beginTransaction().add(R.id.fragmentLotDetailsBox, LotBoxFragment.newInstance(paymentSummary, true, true), LotBoxFragment.CLASS_NAME).commit()
    }
    paymentSummary.product?.let {
      requireView().findViewById<ProductSizeChartView>(R.id.sizingChart).setSizingRatings(it.sizingRatings)
    } ?: run {
      requireView().findViewById<ProductSizeChartView>(R.id.sizingChart).visibility = View.GONE
    }

    requireView().findViewById<Button>(R.id.continueBtn).setOnClickListener { submitAnswer() }
  }

  /**
   * Disables Continue, stores the answer in note and hands the details to the listener.
   */
  private fun submitAnswer() {

    // Disable the submit button
    requireView().findViewById<Button>(R.id.continueBtn).isEnabled = false

    val answerEditTxtView = requireView().findViewById<EditText>(R.id.answerEditTxtView)

    // Writing the answer replaces any note that was already stored, including an answer restored
    // on an earlier visit.
    paymentInputDetails.note = answerEditTxtView.text.toString()
    listener.proceedToPayment(paymentInputDetails)
  }


  override fun onDestroyView() {
    super.onDestroyView()
  }
}
