/*
 * Collects a card number, expiry, CVV and postal code, formats the fields as the user types,
 * validates them on submit, turns the card into a Braintree nonce and sends that nonce to the
 * backend through the view model. The host must implement EXCreditCardListener, which onAttach
 * checks before onViewCreated uses it for the payment summary, toolbar title and progress display.
 * A submit shows progress, validates, tracks analytics and calls Card.tokenize. The answer comes
 * back asynchronously through nonceCreatedListener or braintreeErrorListener, and the nonce path
 * then observes the view model's LiveData to report success or an error dialog. cardType is shared
 * between the number watcher, which writes it, and setupValidators, which passes it to the CVC
 * validator.
 */
package com.tornerex.experiment.checkout.payment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.Card
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.PaymentMethodNonce
import com.tornerex.R
import com.tornerex.THConfig
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.api.THResponse
import com.tornerex.api.TornerexAPI
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.base.dialog.AlertDialogFragment
import com.tornerex.base.dialog.ProgressDialogFragment
import com.tornerex.features.payflow.model.PaymentMethod
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DialogUtils
import com.tornerex.utils.FormValidatorUtil
import com.tornerex.utils.KeyboardUtil
import com.tornerex.utils.PaymentsUtil
import com.tornerex.validator.CreditCardCvcValidator
import com.tornerex.validator.CreditCardExpiryValidator
import com.tornerex.validator.CreditCardNumberValidator
import com.tornerex.validator.FormValidator

import io.card.payment.CardIOActivity
import io.card.payment.CardType
import io.card.payment.CreditCard

import kotlinx.android.synthetic.main.fragment_add_credit_card.*

import timber.log.Timber

class EXAddCreditCardFragment : Fragment() {

    /**
     * Written by the number watcher each time the number field has non-empty text, and stays null
     * before that; setupValidators hands the current value to the CVC validator at submit time.
     */
    private var cardType: CardType? = null
    /**
     * Zero until onViewCreated reads it from the integer resource; the expiry watcher only checks
     * it after its length 1, 2 and 3 branches, so those lengths never reach the full-length check.
     */
    private var expirationLength: Int = 0
    /**
     * Taken from the host in onViewCreated; every analytics block is wrapped in a null check, so a
     * missing summary only skips tracking.
     */
    private var paymentSummary: PaymentSummary? = null

    /**
     * One validator instance for the fragment's life; validators are registered inside submit
     * rather than at creation, so the CVC rule sees the card type typed so far.
     */
    private val formValidator = FormValidator()
    /**
     * Stays null when newInstance throws InvalidArgumentException; submit then hides progress and
     * skips tokenizing.
     */
    private var braintreeFragment: BraintreeFragment? = null

    /**
     * Assigned in onCreate, so it is ready before any view callback or listener can run.
     */
    private lateinit var exAddCreditCardViewModel: EXAddCreditCardViewModel
    /**
     * Assigned in onAttach, which throws if the host does not implement the interface, so later
     * uses can rely on it being set.
     */
    private lateinit var listener: EXCreditCardListener

    companion object {
        /**
         * Request code for the card scan activity, matched again in onActivityResult.
         */
        private const val RESULT_SCAN = 222
        /**
         * Timber format string filled with the nonce description and type label.
         */
        private const val BT_NONCE_DESCRIPTION = "New payment nonce created Description: %s, Type: %s"
        /**
         * Analytics event names: the Braintree error listener, failed form validation, a backend
         * add-card failure and a validated submit each send one of these four.
         */
        private const val BT_CLIENT_ERROR = "user_new_credit_card_bt_error"
        private const val START_CHECKOUT_ERROR = "user_new_credit_card_local_error"
        private const val ADD_CREDIT_CARD_ERROR  = "user_new_credit_card_th_error"
        private const val ADD_CREDIT_CARD_CLICKED  = "user_new_credit_card_click"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory supplies the repository built on the payment API service; the model is
        // scoped to this fragment, so it outlives configuration changes.
        exAddCreditCardViewModel = ViewModelProviders.of(this, EXAddCreditCardViewModelFactory(PaymentRepository(TornerexAPI.paymentApiService)))
                .get(EXAddCreditCardViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails right at attach with
        // IllegalAccessException instead of at first use.
        when (context) {
            is EXCreditCardListener -> listener = context
            else -> throw IllegalAccessException("Implement EXCreditCardListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_add_credit_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once per view creation; a summary the host changes later is not seen until the view
        // is rebuilt.
        paymentSummary = listener.getPaymentSummary()

        // Set toolbar
        val addCardTitle = getString(R.string.add_credit_card)
        listener.setToolbarTitle(addCardTitle)

        // Set up Brain Tree
        try {
            // The host activity must be an AppCompatActivity for this cast. Both listeners are
            // registered here, so every tokenize result reaches either the nonce listener or the
            // error listener.
            braintreeFragment = BraintreeFragment.newInstance(activity as AppCompatActivity, THConfig.getClientToken())
            braintreeFragment?.addListener(nonceCreatedListener)
            braintreeFragment?.addListener(braintreeErrorListener)
        } catch (ex: InvalidArgumentException) {
            // A bad client token is only logged; braintreeFragment stays null and submits will not
            // tokenize.
            Timber.e(ex)
        }

        // Set up views
        ccTxtView.addTextChangedListener(creditCardNumberWatcher)
        // Each field gets its own watcher; the number and CVV watchers move focus to the next
        // field once their input is complete.
        ccExpirationTxtView.addTextChangedListener(creditCardExpirationWatcher)
        ccCvvTxtView.addTextChangedListener(creditCardCvvWatcher)

        // The keyboard's Done action on the postal code field submits like the add button;
        // returning true consumes the action, and other action IDs pass through.
        ccZipTxtView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit()
                    return true
                }
                return false
            }
        })

        // Resource
        expirationLength = resources.getInteger(R.integer.credit_card_expiration_length)


        addBtn.setOnClickListener {
            submit()
        }

        // Requests a scan that only needs the card number; expiry, CVV and postal code are not
        // asked for, and the result comes back through onActivityResult under RESULT_SCAN.
        cardIoBtn.setOnClickListener {
            val scanIntent = Intent(activity, CardIOActivity::class.java)
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
            startActivityForResult(scanIntent, RESULT_SCAN)
        }
    }

    /**
     * Maps each field's view ID to its rule; the expiry validator gets separate messages for
     * expired, bad month, bad year and bad format.
     */
    private fun setupValidators() {
        formValidator.addValidator(R.id.ccTxtView, CreditCardNumberValidator(context))
        formValidator.addValidator(R.id.ccExpirationTxtView, CreditCardExpiryValidator(getString(R.string.credit_card_expired_error),
            getString(R.string.credit_card_month_error),
            getString(R.string.credit_card_year_error),
            getString(R.string.credit_card_expiration_error)))
        formValidator.addValidator(R.id.ccCvvTxtView, CreditCardCvcValidator(context, cardType))

        // Zip Validator
        formValidator.addValidator(R.id.ccZipTxtView, FormValidatorUtil.createZipValidator())
    }

    /**
     * Progress is shown first. A failed validation hides it and sends START_CHECKOUT_ERROR. A
     * passing form hides the keyboard, tracks the click, builds the card from the raw field text
     * (spaces added by the formatter included) and starts tokenizing, leaving progress to the
     * Braintree callbacks.
     */
    private fun submit() {
        listener.showProgress()

        // Register validators for all fields
        setupValidators()

        if (formValidator.validate(this)) {
            // Hide keyboard
            KeyboardUtil.hideKeyboard(activity?.currentFocus)


            // The click event and the insights record are only sent when a payment summary exists.
            paymentSummary?.let { it ->
                THAnalytics.track(UserEventBuilder.create(ADD_CREDIT_CARD_CLICKED)
                        .withLotId(it.lotId)
                        .withProperty("invoice_id", it.invoiceId)
                        .build())

                // store event to insights
                THInsightsManager.addCreditCardClicked(it.trackingIds)
            }


            // Make a card object
            val card = CardBuilder()
                    .cardNumber(ccTxtView.text.toString())
                    .expirationDate(ccExpirationTxtView.text.toString())
                    .cvv(ccCvvTxtView.text.toString())
                    .postalCode(ccZipTxtView.text.toString())

            // Tokenize the card
            val fragment = braintreeFragment
            // Without a Braintree fragment nothing is sent; progress is hidden and no message is
            // shown.
            if (fragment != null) {
                Card.tokenize(fragment, card)
            } else {
                listener.hideProgress()
            }
        } else {
            listener.hideProgress()
            paymentSummary?.let {
                THAnalytics.track(UserEventBuilder.create(START_CHECKOUT_ERROR)
                        .withLotId(it.lotId)

                        .withProperty("invoice_id", it.invoiceId)
                        .build())
            }
        }
    }

    /**
     * Registered on the Braintree fragment in onViewCreated; called after Card.tokenize succeeds.
     */
    private val nonceCreatedListener: PaymentMethodNonceCreatedListener = object : PaymentMethodNonceCreatedListener {

        override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
            Timber.d(BT_NONCE_DESCRIPTION, paymentMethodNonce.description, paymentMethodNonce.typeLabel)
            val creditCardToken = paymentMethodNonce.nonce
            // Each nonce starts a new add-card request whose LiveData is observed with this
            // fragment as lifecycle owner, so results are delivered only while the fragment is
            // active.
            exAddCreditCardViewModel.addCreditCard(creditCardToken).observe(this@EXAddCreditCardFragment, object : Observer<THResponse<PaymentMethod?>> {
                override fun onChanged(t: THResponse<PaymentMethod?>?) {
                    handleResponse(t)
                }

                fun handleResponse(response: THResponse<PaymentMethod?>?) {
                    // A null emission is ignored. A non-null one goes to the success path when
                    // isSuccess is true and to the error path otherwise.
                    if (response != null) {
                        if (response.isSuccess) {
                            handlePaymentMethod(response.data)

                        } else {
                            handlePaymentError(response.errorResponse)
                        }
                    }
                }

            })
        }
    }

    // Handle success
    private fun handlePaymentMethod(paymentMethod: PaymentMethod?) {
        // Progress is hidden before the host is told about the new method, which may be null if
        // the response carried no data.
        listener.hideProgress()
        listener.onPaymentMethodAdded(paymentMethod)
    }

    // Handle Error
    private fun handlePaymentError(error: ErrorResponse?) {
        // Progress is hidden in every case; with a null error nothing else happens. Otherwise any
        // tagged progress dialog is dismissed, the failure is tracked with its HTTP status and
        // network flag, recorded in insights and shown to the user.
        listener.hideProgress()
        error?.let {
            // Dismiss progress dialog if there is.
            DialogUtils.dismissDialog(fragmentManager, ProgressDialogFragment.TAG)
            paymentSummary?.let {
                THAnalytics.track(UserEventBuilder.create(ADD_CREDIT_CARD_ERROR)
                        .withLotId(it.lotId)

                        .withProperty("error_code", error.httpStatus)
                        .withProperty("invoice_id", it.invoiceId)
                        .withProperty("is_network_error", error.isNetworkError)
                        .build())
            }

            // store event to insights
            THInsightsManager.addCreditCardFailed(error.error)

            // The dialog shows the backend's error text under the generic error title with a
            // single OK button.
            AlertDialogFragment.newBuilder(getString(R.string.error_title), error.error)
                    .setPositiveTextResId(R.string.confirm_okay)
                    .show(fragmentManager, AlertDialogFragment.ARG_PREFIX)
        }
    }

    // Braintree listener
    private val braintreeErrorListener = BraintreeErrorListener { error ->
        listener.hideProgress()
        // log error
        AnalyticsUtil.logException(error)

        // Only ErrorWithResponse carries an HTTP status; any other error, such as an exception
        // without a response, is tracked as -1. The dialog then shows the exception message.
        val httpCode : Int = when(error) {
            is ErrorWithResponse -> error.statusCode
            else -> -1
        }

        paymentSummary?.let { summary ->
            THAnalytics.track(UserEventBuilder.create(BT_CLIENT_ERROR)
                    .withLotId(summary.lotId)

                    .withProperty("error_code", httpCode)
                    .withProperty("invoice_id", summary.invoiceId)
                    .build())
        }

        // Show dialog
        AlertDialogFragment.newBuilder(getString(R.string.error_title), error.message)
                .setPositiveTextResId(R.string.confirm_okay)
                .show(fragmentManager, AlertDialogFragment.ARG_PREFIX)

    }

    // Formatting the input fields
    private val creditCardNumberWatcher = object : TextWatcher {

        // True when the last edit replaced or removed characters (before != 0), which decides
        // whether the separator step deletes or inserts.
        private var isDeleting: Boolean = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            isDeleting = before != 0
        }

        override fun afterTextChanged(source: Editable) {
            // Spaces are stripped before type detection and the Luhn check, so "4111 1111" is
            // checked as "41111111".
            val sourceString = source.toString().replace(" ", "")

            if (TextUtils.isEmpty(sourceString)) {
                ccTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                cardType = CardType.fromCardNumber(sourceString)
                // Falls back to 0 when no type is found; a non-empty number never has length 0, so
                // it lands in the plain black, no-focus branch.
                val numberLength  = cardType?.numberLength() ?: 0

                // assign drawable
                when (cardType) {
                    io.card.payment.CardType.AMEX -> ccTxtView
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_amex, 0)
                    io.card.payment.CardType.DISCOVER -> ccTxtView
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_discover, 0)
                    io.card.payment.CardType.JCB -> ccTxtView
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_jcb, 0)
                    io.card.payment.CardType.MASTERCARD -> ccTxtView
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_mastercard, 0)
                    io.card.payment.CardType.VISA -> ccTxtView
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_visa, 0)
                    else -> ccTxtView
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }

                // Move focus if correct number
                if (sourceString.length == numberLength && !PaymentsUtil.isValidLuhn(sourceString)) {
                    //valid-length/invalid number (no focus move + error)
                    ccTxtView
                            .setTextColor(ContextCompat.getColor(ccTxtView
                                    .context, R.color.dark_red))
                } else if (sourceString.length == numberLength) {
                    //valid-number/valid number format (move focus + no error)
                    ccTxtView
                            .setTextColor(ContextCompat.getColor(ccTxtView
                                    .context, R.color.black))
                    // Reached only when the digit count equals the type's numberLength and the
                    // Luhn check passes; a complete number that fails Luhn turns red and keeps
                    // focus instead.
                    ccExpirationTxtView.requestFocus()

                } else {
                    // invalid length (no move focus, no error)
                    ccTxtView
                            .setTextColor(ContextCompat.getColor(ccTxtView
                                    .context, R.color.black))
                }

                //populate string builder
                val stringBuilder = StringBuilder(source.toString())
                // Starts at the end of the text, so both branches below act on the last character.
                // This step tests the text with its spaces, unlike the checks above.
                var position = stringBuilder.length

                //insert or remove a separator space when the formatting needs it
                if (PaymentsUtil.isValidCardNumberLength(source.toString())) {
                    // change position
                    if (isDeleting) {
                        // Removes the last character. The setText below re-runs this watcher with
                        // the whole text replaced, so onTextChanged sees before != 0 and that pass
                        // is treated as a delete.
                        position--
                        stringBuilder.deleteCharAt(position)
                    } else {
                        // Puts a space before the character just typed, e.g. "41111" becomes "4111
                        // 1", and the cursor is then moved to the end.
                        position--
                        stringBuilder.insert(position, " ")
                    }

                    //populate view
                    ccTxtView.setText(stringBuilder)

                    // move indicator position
                    ccTxtView.setSelection(stringBuilder.length)
                }
            }
        }

    }

    // Expiration
    private val creditCardExpirationWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
        override fun afterTextChanged(s: Editable) {
            // The length is taken before any insert; each insert below edits the Editable in place
            // and re-enters this method with the new text.
            val length = s.length
            val sourceString = s.toString()

            // Every edit resets the colour to black, clearing red left by an earlier failed
            // full-length check.
            context?.let { context ->
                // Change color when being edited
                ccExpirationTxtView.setTextColor(ContextCompat.getColor(context, R.color.black))
            }


            // Length 1: a digit from 2 to 9 gets a leading zero, so "5" becomes "05". Length 2
            // with a slash: "1/" becomes "01/". Length 3 without a slash at index 2: "052" becomes
            // "05/2".
            if (length == 1) {
                //grab the first character
                val firstCH = s[0]

                //check if the first character is a digit
                if (TextUtils.isDigitsOnly(Character.toString(firstCH))) {
                    //because we only want to reformat numbers less than 10
                    //start with `0` in front of the number less than 2
                    if (firstCH != '0' && firstCH != '1') {
                        // On the re-entry with "05" the length-2 branch needs a slash, so nothing
                        // more changes until the next key.
                        s.insert(0, "0")
                    }
                }
            } else if (length == 2 && (sourceString.startsWith("0") || sourceString.startsWith("1")) && sourceString.contains("/")) {
                //starts with 0 or 1 and contains a slash
                //this means the user typed the '/'
                s.insert(0, "0")
            } else if (length == 3) {
                // The slash goes at index 2, after the two month digits.
                if (s[2] != '/') {
                    s.insert(2, "/")
                }
            } else if (length == expirationLength) {
                // Validate it
                if (PaymentsUtil.isExpiryInFuture(context, sourceString)) {
                    // OK focus on cvv
                    ccCvvTxtView.requestFocus()
                } else {
                    // An expiry that is not in the future at full length turns red and keeps focus
                    // here; the validator still decides at submit.
                    context?.let { context ->
                        // Show error color
                        ccExpirationTxtView.setTextColor(ContextCompat.getColor(context, R.color.dark_red))
                    }
                }
            }
        }
    }

    // CVV: move focus to the zip field once complete
    private val creditCardCvvWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // The type is derived again from the raw field text, spaces included, rather than from
            // the cardType field.
            val cardType = CardType.fromCardNumber(ccTxtView.text.toString())

            // AMEX codes are four digits and others three; focus moves only when the field reaches
            // exactly that length.
            if (cardType != null && (CardType.AMEX == cardType)) {
                if (s.length == 4) {
                    // move focus
                    ccZipTxtView.requestFocus()
                }
            } else {
                if (s.length == 3) {
                    ccZipTxtView.requestFocus()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes, cancelled scans and results without the scan extra are ignored.
        if (requestCode == RESULT_SCAN && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            val scanResult = data.getParcelableExtra<Parcelable>(CardIOActivity.EXTRA_SCAN_RESULT) as CreditCard

            // Card number
            ccTxtView.setText(scanResult.cardNumber)

            // Setting the number runs the number watcher, which sets the card icon and may move
            // focus; the keyboard is then opened on the expiry field for the fields the scan did
            // not ask for.
            KeyboardUtil.showKeyboard(ccExpirationTxtView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
