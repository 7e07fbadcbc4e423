/*
 * Runs a multi-step checkout for one invoice or lot. It loads a payment summary through
 * EXCheckoutViewModel and swaps fragments in one container for the seller question, variation,
 * payment and address steps, then takes payment by card, PayPal or Google Pay. The screens reach
 * it through EXCheckoutFlowListener: they read or replace the shared PaymentInputDetails and ask
 * for reloads, and each reload comes back through responseLiveData into handlePaymentSummary,
 * which picks the next screen. PayPal and Google Pay go through a BraintreeFragment whose nonce
 * callback fills in the details before submitPayment, while the card path submits directly. A
 * successful payment records analytics, reports the order to ButtonMerchant, then opens the
 * returned payment URL and finishes; the chosen payment type is kept in shared preferences and
 * read back on each summary.
 */
package com.tornerex.experiment.checkout

import android.app.Activity
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.GooglePayment
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.api.exceptions.GoogleApiClientException
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.BraintreeResponseListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.interfaces.TokenizationParametersListener
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.CardRequirements
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.tornerex.R
import com.tornerex.THConfig
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.api.TornerexAPI
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.base.BaseActivity
import com.tornerex.base.dialog.AlertDialogFragment
import com.tornerex.base.dialog.ProgressDialogFragment
import com.tornerex.experiment.checkout.address.EXManageShippingAddressActivity
import com.tornerex.experiment.checkout.address.EXSelectShippingAddressFragment
import com.tornerex.experiment.checkout.payment.EXCreditCardActivity
import com.tornerex.experiment.checkout.payment.EXSelectPaymentFragment
import com.tornerex.features.payflow.model.CompletedPaymentSummary
import com.tornerex.features.payflow.model.MailingAddress
import com.tornerex.features.payflow.model.PaymentInputDetails
import com.tornerex.features.payflow.model.PaymentMethod
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.features.webview.WebViewActivity
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DialogUtils
import com.tornerex.utils.SharedPreferencesUtil
import com.usebutton.merchant.ButtonMerchant
import com.usebutton.merchant.Order
import com.usebutton.merchant.UserActivityListener

import java.util.Locale
import kotlin.math.roundToLong

import kotlinx.android.synthetic.main.activity_ex_checkout_flow.*

import timber.log.Timber

/**
 * Acts as its own Braintree error and nonce listener, so it is registered with the fragment in
 * initBraintree and removed again in onDestroy.
 */
class EXCheckoutFlowActivity : BaseActivity(),
        BraintreeErrorListener, PaymentMethodNonceCreatedListener, EXCheckoutFlowListener {
    /**
     * Lot and invoice ids come from the launching intent or from saved state, and are -1 when the
     * bundle has no value for the key.
     */
    private var lotId: Long = 0
    private var invoiceId: Long = 0
    private var viewSource: String? = null
    private var payFlowSource: String? = null
    /**
     * Set asynchronously by the Google Pay readiness check in initBraintree. It stays false until
     * that callback runs, and also stays false if Braintree setup threw.
     */
    private var readyToPay = false
    /**
     * Set here to "credit_card_payment", "paypal_payment" or "googlepay_payment". Any other value,
     * including null, takes the card branch in onPayClicked and in the analytics switches.
     */
    private var paymentType: String? = null
    /**
     * Set when another activity returns a result, so that onResume redraws checkout. It is cleared
     * before the redraw, so the redraw happens once per result.
     */
    private var refreshOnResume = false
    /**
     * The last summary from the server or from saved state, and null until the first load. Its
     * nullness decides whether the add-to-cart event fires and whether dismissing an error dialog
     * retries the load.
     */
    private var paymentSummary: PaymentSummary? = null
    /**
     * The single input object that the fragments read through getPaymentInputDetails and change in
     * place. Replacing it via setPaymentInputDetails, showCheckout or continueCheckout makes later
     * reads see the new object.
     */
    private var paymentInputDetails = PaymentInputDetails()
    private var paymentMethodNonce: PaymentMethodNonce? = null
    /**
     * Assigned in setupActivity, before any pay click can reach the Google Pay branch.
     */
    private lateinit var paymentsClient: PaymentsClient
    private var braintreeFragment: BraintreeFragment? = null
    private var checkoutFragment: EXCheckoutFragment? = null
    private lateinit var exCheckoutViewModel: EXCheckoutViewModel

    // region - Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        // setupActivity calls super.onCreate itself, so no other work may come before this call.
        setupActivity(savedInstanceState)
    }

    override fun onDestroy() {
        // Detaches this activity as a Braintree listener before the framework tears the activity
        // down.
        releaseBraintree()
        super.onDestroy()
    }

    override fun onResume() {
        // resumeCheckout calls super.onResume first, as the framework requires.
        resumeCheckout()
    }

    override fun setupActionBar() {
        setupHomeButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The summary and details are saved along with the ids so that restoreState can rebuild
        // the screen. setupActivity skips the initial load whenever a saved bundle exists.
        outState.putParcelable(EXTRA_PAYMENT_SUMMARY, paymentSummary)
        outState.putParcelable(EXTRA_PAYMENT_DETAILS, paymentInputDetails)
        outState.putString(EXTRA_PAYFLOW_SOURCE, payFlowSource)
        outState.putString(EXTRA_VIEW_SOURCE, viewSource)
        outState.putLong(EXTRA_INVOICE_ID, invoiceId)
        outState.putLong(EXTRA_LOT_ID, lotId)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A new card returned from EXCreditCardActivity becomes both the selected method and
            // the only default in the summary's method list.
            REQUEST_CODE_CREDIT_CARD_ACTIVITY -> if (resultCode == Activity.RESULT_OK) {
                SharedPreferencesUtil.savePaymentType("credit_card_payment")
                paymentType = "credit_card_payment"
                val newPaymentMethod = data?.getParcelableExtra<PaymentMethod>("paymentMethod")
                Timber.d("New payment method returned")
                if (newPaymentMethod != null) {
                    paymentInputDetails.paymentMethod = newPaymentMethod
                    val currentPaymentSummary = paymentSummary
                    if (currentPaymentSummary != null) {
                        val paymentMethods = currentPaymentSummary.paymentMethods

                        if (paymentMethods != null) {
                            // Clears every other default flag by equality. The next line covers
                            // the case where the new method is not in the list yet, in which case
                            // it is then appended.
                            paymentMethods.forEach { it.isDefaultMethod = it == newPaymentMethod }
                            newPaymentMethod.isDefaultMethod = true

                            if (!paymentMethods.contains(newPaymentMethod)) {
                                paymentMethods.add(newPaymentMethod)
                            }
                        }

                        // The redraw is deferred to onResume, which runs after this result has
                        // been delivered.
                        refreshOnResume = true
                    }
                }
            }

            // Only a successful result that carries the address list is used. The last entry is
            // taken as the newly created address, so the list is expected to be non-empty.
            REQUEST_CODE_SHIPPING_ADDRESS_ACTIVITY -> if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("shippingAddressList")) {
                Timber.d("Mailing Address created")
                val addresses = data.getParcelableArrayListExtra<MailingAddress>("shippingAddressList")
                paymentInputDetails.mailingAddress = addresses[addresses.size - 1]
                // Reloads the summary for the new address without hiding the layout; the checkout
                // redraw follows in onResume.
                loadPaymentSummary(false)
                refreshOnResume = true
            }

            REQUEST_CODE_GOOGLE_PAY -> if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    // Hands the Google Pay data to Braintree. The nonce arrives in
                    // onPaymentMethodNonceCreated and failures arrive in onError.
                    GooglePayment.tokenize(braintreeFragment, PaymentData.getFromIntent(it))
                }
            } else {
                // A cancelled or failed Google Pay sheet only removes the spinner that
                // onPayClicked showed.
                hideProgress()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setupActivity(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ex_checkout_flow)

        // The view model is scoped to this activity, so it and its LiveData outlive recreation
        // while the observer below is registered again.
        exCheckoutViewModel = ViewModelProviders.of(this, EXCheckoutViewModelFactory(PaymentRepository(TornerexAPI.paymentApiService))).get(EXCheckoutViewModel::class.java)

        // The Google Pay requests built in onPayClicked use this client against the production
        // wallet environment.
        paymentsClient = Wallet.getPaymentsClient(
                this,
                Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                        .build()
        )

        setSupportActionBar(action_toolbar)

        // State must be restored before Braintree init and before the observer, because the
        // analytics and the first load both read the restored ids and details.
        restoreState(savedInstanceState)
        initBraintree()

        // A success with data routes through handlePaymentSummary, and a failure shows the error
        // instead. A null value, or a success with null data, does nothing.
        exCheckoutViewModel.responseLiveData.observe(this, {
            it?.let {
                if (it.isSuccess) {
                    it.data?.let {
                        handlePaymentSummary(it)
                    }
                } else {
                    handleErrorResponse(it.errorResponse)
                }
            }
        })

        // Only a fresh start loads the summary here; after recreation the summary restored by
        // restoreState is kept.
        if (savedInstanceState == null) {
            reloadCheckout()
        }
    }

    private fun resumeCheckout() {
        super.onResume()
        invalidateOptionsMenu()
        if (refreshOnResume) {
            // The flag is reset before refreshing, so a later resume with no new result leaves the
            // screen as it is.
            refreshOnResume = false
            refreshPaymentDetails()
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {

        val intent = intent
        val extras = intent.extras
        // Saved state wins over the launch extras, so after recreation the ids and details come
        // from onSaveInstanceState rather than from the intent.
        val args = savedInstanceState ?: extras

        viewSource = args.getString(EXTRA_VIEW_SOURCE)
        payFlowSource = args.getString(EXTRA_PAYFLOW_SOURCE)
        lotId = args.getLong(EXTRA_LOT_ID, -1L)
        invoiceId = args.getLong(EXTRA_INVOICE_ID, -1L)
        paymentSummary = args.getParcelable(EXTRA_PAYMENT_SUMMARY)
        // Launch extras carry no details, so a fresh start keeps the empty PaymentInputDetails
        // built at field init.
        if (args.containsKey(EXTRA_PAYMENT_DETAILS)) {
            paymentInputDetails = args.getParcelable(EXTRA_PAYMENT_DETAILS) as PaymentInputDetails
        }
        // The view source is copied into the details on every restore so that later requests carry
        // it.
        paymentInputDetails.viewSource = viewSource
        // The entry event is sent on every restore, recreation included, with the ids as read
        // above.
        THAnalytics.track(UserEventBuilder
                .create("user_enter_payflow")
                .withLotId(lotId)
                .withProperty("invoice_id", invoiceId.toString())
                .withProperty("source", payFlowSource)
                .build())
        AnalyticsUtil.log("Payflow source: " + payFlowSource)
    }
    // endregion - Lifecycle Methods

    private fun initBraintree() {
        try {
            // Braintree needs the client token. An invalid token throws InvalidArgumentException,
            // which is logged here and leaves braintreeFragment null and readyToPay false.
            braintreeFragment = BraintreeFragment.newInstance(this, THConfig.getClientToken())
            braintreeFragment?.let {
                it.addListener(this)

                // The readiness answer only updates readyToPay, which isReadyToPay and
                // isGooglePayAvailable return to the payment screens.
                GooglePayment.isReadyToPay(braintreeFragment, BraintreeResponseListener<Boolean> { isReadyToPay -> readyToPay = isReadyToPay })
            }
        } catch (e: InvalidArgumentException) {
            AnalyticsUtil.logException(e)
        }
    }

    private fun loadPaymentSummary(showProgressBar: Boolean) {
        // Passing true hides the main layout behind the spinner, as on the first load; false keeps
        // the current screen visible during the refresh.
        showProgress(showProgressBar)
        // The result is delivered through responseLiveData to the observer set up in
        // setupActivity.
        exCheckoutViewModel.loadPaymentSummary(invoiceId, lotId, paymentInputDetails)
    }

    private fun handlePaymentSummary(paymentSummary: PaymentSummary) {
        hideProgress()
        THAnalytics.track(UserEventBuilder
                .create("user_payment_summary")
                .withProperty("invoice_id", paymentSummary.invoiceId)
                .withLotId(paymentSummary.lotId)
                .build())
        // Add-to-cart is logged only for the first summary of this screen, when none was loaded or
        // restored before.
        if (this.paymentSummary == null) {
            AnalyticsUtil.logAddToCart(paymentSummary.standardProductId, paymentSummary.currencyCode, paymentSummary.totalAmount)
        }
        this.paymentSummary = paymentSummary
        paymentInputDetails.invoiceId = paymentSummary.lotId
        paymentInputDetails.shippingId = paymentSummary.invoiceId
        // The last type saved by a selection is read back each time. If none was saved but a card
        // method is present, card is assumed below.
        paymentType = SharedPreferencesUtil.getSelectedPaymentType()
        // Server defaults fill only empty slots, so a card or address the user chose earlier
        // survives reloads.
        if (paymentInputDetails.paymentMethod == null) {
            paymentInputDetails.paymentMethod = paymentSummary.defaultPaymentMethod
        }
        if (paymentInputDetails.mailingAddress == null) {
            paymentInputDetails.mailingAddress = paymentSummary.defaultShippingAddress
        }
        if (paymentType == null && paymentInputDetails.paymentMethod != null) {
            paymentType = "credit_card_payment"
        }
        // Route to the seller question, the variation picker or the checkout screen
        if (paymentSummary.variations != null) {
            // Example: empty variations, prompt "Size?" and no note give the seller question;
            // variations [S, M], no prompt and discountId -1 give the variation picker. Variations
            // [S, M] with a prompt, or empty variations with a note, go to checkout. A null
            // variations list always gives the seller question.
            if ((paymentSummary.variations!!.isEmpty() &&
                            (paymentSummary.prompt != null && !paymentSummary.prompt!!.isEmpty()) &&
                            (paymentInputDetails.note == null || paymentInputDetails.note!!.isEmpty()))) {
                showAnswerSellerQuestion(false)
            } else if ((paymentSummary.prompt == null || paymentSummary.prompt!!.isEmpty()) &&
                    paymentSummary.variations != null && !paymentSummary.variations!!.isEmpty() && paymentInputDetails.discountId == -1L) {
                showVariationSelection(false)
            } else {
                showCheckout(paymentInputDetails, false)
            }
        } else {
            showAnswerSellerQuestion(false)
        }
    }

    private fun handleErrorResponse(errorResponse: ErrorResponse?) {
        hideProgress()
        // A null response only removes the spinner. Otherwise the error is recorded in both
        // analytics systems before the dialog is shown.
        if (errorResponse != null) {
            THAnalytics.track(UserEventBuilder
                    .create("user_enter_payflow_th_error")
                    .withProperty("is_network_error", errorResponse.isNetworkError)
                    .withProperty("error_code", errorResponse.httpStatus)
                    .withProperty("invoice_id", paymentInputDetails.shippingId)
                    .withProperty("source", payFlowSource)
                    .build())
            THInsightsManager.trackErrorMessage(errorResponse.error)
            THInsightsManager.trackErrorSource(errorResponse.error)
            THInsightsManager.trackErrorDetails(errorResponse.error)
            THInsightsManager.trackErrorCause(errorResponse.error)
            THInsightsManager.trackErrorReason(errorResponse.error)
            THInsightsManager.trackInvoiceId(paymentInputDetails.invoiceId)
            showErrorDialog(errorResponse)
        }
    }

    private fun showErrorDialog(errorResponse: ErrorResponse?) {
        if (errorResponse != null) {
            DialogUtils.dismissDialog(supportFragmentManager, ProgressDialogFragment.TAG)
            // Network errors and blank messages get no dialog here, only the dismissal of the
            // progress dialog.
            if (!errorResponse.isNetworkError && !TextUtils.isEmpty(errorResponse.error)) {
                AlertDialogFragment.newBuilder(getString(R.string.title_error), errorResponse.error)
                        .setPositiveTextResId(R.string.cancel_text)
                        .show(supportFragmentManager, AlertDialogFragment.ARG_PREFIX)
                        .setOnDismissListener { if (paymentSummary == null) reloadCheckout() }
            }
        }
    }

    private fun releaseBraintree() {
        // The fragment is null when Braintree init threw, and in that case there is nothing to
        // detach.
        if (braintreeFragment != null) {
            braintreeFragment!!.removeListener(this)
        }
    }

    // region - BrainTree Listeners
    override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
        Timber.d("Payment Method Nonce Created! Type: %s", paymentMethodNonce.typeLabel)
        // Both the PayPal and the Google Pay tokenizations end here. The nonce is put into the
        // input details and the payment is submitted at once.
        this.paymentMethodNonce = paymentMethodNonce
        paymentInputDetails.nonce = paymentMethodNonce.nonce
        submitPayment()
    }

    private fun submitPayment() {
        // Each call observes a new LiveData from the view model, tied to this activity's
        // lifecycle. The ButtonMerchant attribution token is sent along with the payment.
        exCheckoutViewModel.fetchCompletedPayment(paymentInputDetails, ButtonMerchant.getAttributionToken(this)).observe(this, {
            it?.let {
                if (it.isSuccess) {
                    onPaymentSucceeded(it.data)
                } else {
                    onPaymentFailed(it.errorResponse)
                }
            }
        })
    }

    private fun onPaymentSucceeded(paymentSummary: CompletedPaymentSummary?) {
        // The purchase is logged only when the server returned a completed summary.
        paymentSummary?.also {
            AnalyticsUtil.logPurchase(it.amountTotal, it.currencyCode, it.standardProductId)
        }
        Timber.d("Payment execute succeeded")
        THInsightsManager.trackPaymentSuccess()
        val dialogType: UserEventBuilder
        DialogUtils.dismissDialog(supportFragmentManager, ProgressDialogFragment.TAG)
        // The event name follows paymentType at the moment of success; null and card both pick the
        // card event.
        dialogType = when (paymentType) {
            "paypal_payment" -> UserEventBuilder
                    .create("user_pay_with_paypal_success")
            "googlepay_payment" -> UserEventBuilder
                    .create("user_pay_with_android_pay_success")
            else -> UserEventBuilder
                    .create("user_pay_with_cc_success")
        }
        // Events are only sent when a checkout summary is loaded, because they need its lot and
        // invoice ids.
        val currentPaymentSummary = this.paymentSummary
        if (currentPaymentSummary != null) {
            THAnalytics.track(dialogType
                    .withLotId(currentPaymentSummary.lotId)
                    .withProperty("invoice_id", currentPaymentSummary.invoiceId)
                    .build())
        }
        serviceManager.refresh()
        // Only a completed summary carries the payment URL, so the activity leaves the flow only
        // through this call.
        if (paymentSummary != null) {
            trackButtonOrder(paymentSummary)
        }
    }

    private fun trackButtonOrder(completedPaymentSummary: CompletedPaymentSummary) {
        // The amount is sent in minor units, e.g. 12.34 becomes 1234. It is rounded to the nearest
        // minor unit.
        val order = Order.Builder(completedPaymentSummary.paymentId.toString())
                .setAmount((100 * completedPaymentSummary.amountTotal).roundToLong())
                .setCurrencyCode(completedPaymentSummary.currencyCode)
                .build()

        // Success and failure both continue to the payment URL, so a tracking error does not keep
        // the user from reaching the payment page.
        ButtonMerchant.trackOrder(this, order, object : UserActivityListener {
            override fun onSuccess() {
                THInsightsManager.trackEvent("Button Track Order Success")
                openWebPaymentUrl(completedPaymentSummary.paymentUrl)
            }

            override fun onError(throwable: Throwable) {
                THInsightsManager.trackEventError("Button Track Order Failed", throwable = throwable)
                openWebPaymentUrl(completedPaymentSummary.paymentUrl)
            }
        })
    }

    private fun openWebPaymentUrl(paymentUrl: String) {
        // The web view is started before finish so that it appears next. RESULT_PAYMENT_URL lets
        // the caller tell this exit apart from a plain close.
        startActivity(WebViewActivity.buildIntentForUrl(this, paymentUrl, getString(R.string.payment)))
        hideProgress()
        setResult(RESULT_PAYMENT_URL)
        finish()
    }

    private fun onPaymentFailed(error: ErrorResponse?) {
        val eventType: UserEventBuilder
        hideProgress()
        if (error != null) {

            // The server error is logged as an exception with its status and message. Locale.US
            // keeps the text the same whatever the device language.
            AnalyticsUtil.logException(RuntimeException(String.format(Locale.US,
                    "Payment failed Error code - %d + Error Message - %s", error.httpStatus, error.error)))
            eventType = when (paymentType) {
                "paypal_payment" -> UserEventBuilder
                        .create("user_pay_with_paypal_th_error")
                "googlepay_payment" -> UserEventBuilder
                        .create("user_pay_with_android_pay_th_error")
                else -> UserEventBuilder
                        .create("user_pay_with_cc_th_error")
            }
            val currentPaymentSummary = paymentSummary
            if (currentPaymentSummary != null) {
                THAnalytics.track(eventType
                        .withLotId(currentPaymentSummary.lotId)
                        .withProperty("error_code", error.httpStatus)
                        .withProperty("invoice_id", currentPaymentSummary.invoiceId)
                        .withProperty("is_network_error", error.isNetworkError)
                        .build())
            }
            THInsightsManager.trackPaymentFailure(error.error)
        }

        // Also called with null, in which case showErrorDialog does nothing.
        showErrorDialog(error)
    }

    override fun onError(error: Exception) {
        val eventType: UserEventBuilder
        Timber.e("BrainTree Error " + error.localizedMessage)
        hideProgress()
        // Google API client errors, and errors before any summary has loaded, skip the snackbar
        // and the event but are still logged at the end.
        if (error !is GoogleApiClientException && paymentSummary != null) {
            DialogUtils.dismissDialog(supportFragmentManager, ProgressDialogFragment.TAG)
            val snackbar = Snackbar.make(mainLayout, R.string.payment_failed, Snackbar.LENGTH_LONG)
            snackbar.show()
            // Errors without an HTTP response are reported with error code -1.
            val errorCode = if (error is ErrorWithResponse) {
                error.statusCode
            } else {
                -1
            }

            eventType = when (paymentType) {
                "paypal_payment" -> UserEventBuilder
                        .create("user_pay_with_paypal_bt_error")
                "googlepay_payment" -> UserEventBuilder
                        .create("user_pay_with_android_pay_bt_error")
                else -> UserEventBuilder
                        .create("user_pay_with_cc_bt_error")
            }
            val currentPaymentSummary = paymentSummary
            if (currentPaymentSummary != null) {
                THAnalytics.track(eventType
                        .withLotId(currentPaymentSummary.lotId)
                        .withProperty("error_code", errorCode)
                        .withProperty("invoice_id", currentPaymentSummary.invoiceId)
                        .build())
            }

        }
        AnalyticsUtil.logException(error)
    }

    override fun onPayClicked() {
        // Passing false keeps checkout visible alongside the spinner. The spinner is hidden again
        // when the payment result, a Braintree error or the Google Pay result comes back.
        showProgress(false)
        when (paymentType) {
            "paypal_payment" -> {
                Timber.d("Click pay with PayPal button - CHECKOUT")
                trackPaymentMethodSelection("PayPal")
                val currentPaymentSummary = paymentSummary
                if (currentPaymentSummary != null) {
                    THAnalytics.track(UserEventBuilder
                            .create("user_pay_with_paypal_click")
                            .withLotId(currentPaymentSummary.lotId)
                            .withProperty("invoice_id", currentPaymentSummary.invoiceId)
                            .build())
                    // PayPal uses the summary's total text as the amount. The approved payment
                    // comes back through onPaymentMethodNonceCreated.
                    val payPalRequest = PayPalRequest(currentPaymentSummary.totalAmountText)
                            .currencyCode(currentPaymentSummary.currencyCode)
                    PayPal.requestOneTimePayment(braintreeFragment, payPalRequest)
                }
            }
            "googlepay_payment" -> {
                Timber.d("Click pay with Google Pay button - CHECKOUT")
                trackPaymentMethodSelection("GooglePay")
                val currentPaymentSummary = paymentSummary
                if (currentPaymentSummary != null) {
                    THAnalytics.track(UserEventBuilder
                            .create("user_pay_with_android_pay_click")
                            .withProperty("invoice_id", currentPaymentSummary.invoiceId)
                            .withLotId(currentPaymentSummary.lotId)
                            .build())
                    // Braintree supplies the tokenization parameters and allowed card networks,
                    // which are needed before the Google Pay request can be built.
                    GooglePayment.getTokenizationParameters(braintreeFragment, TokenizationParametersListener { parameters, allowedCardNetworks ->
                        val paymentDataRequest = PaymentDataRequest.newBuilder()
                                .setTransactionInfo(TransactionInfo.newBuilder()
                                        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                        .setTotalPrice(currentPaymentSummary.totalAmountText)
                                        .setCurrencyCode(currentPaymentSummary.currencyCode)
                                        .build())
                                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                                .setPaymentMethodTokenizationParameters(parameters)
                                .setCardRequirements(CardRequirements.newBuilder().addAllowedCardNetworks(allowedCardNetworks).build())
                                .build()

                        val paymentDataRequestTask = paymentsClient.loadPaymentData(paymentDataRequest)

                        // AutoResolveHelper shows the Google Pay sheet when needed and delivers
                        // its result to onActivityResult under REQUEST_CODE_GOOGLE_PAY.
                        AutoResolveHelper.resolveTask(paymentDataRequestTask, this, REQUEST_CODE_GOOGLE_PAY)
                    })
                }
            }
            else -> {
                Timber.d("Click pay button")

                // The selected method's type is the label tracked, or an empty string when no card
                // is selected.
                val last4Digits = paymentInputDetails.paymentMethod?.type ?: ""
                trackPaymentMethodSelection(last4Digits)
                val currentPaymentSummary = paymentSummary
                if (currentPaymentSummary != null) {
                    THAnalytics.track(UserEventBuilder
                            .create("user_pay_with_cc_click")
                            .withProperty("invoice_id", currentPaymentSummary.invoiceId)
                            .withLotId(currentPaymentSummary.lotId)
                            .build())
                    // Cards skip Braintree and submit the current input details directly.
                    submitPayment()
                }
            }
        }
    }
    // endregion - BrainTree Listeners

    // region - EXCheckoutFlowListener
    override fun getCurrentPaymentSummary(): PaymentSummary? {
        return paymentSummary
    }

    override fun getPaymentInputDetails(): PaymentInputDetails? {
        // Returns the live object rather than a copy, so fragments that modify it change what the
        // next load or payment sends.
        return paymentInputDetails
    }

    override fun setPaymentInputDetails(details: PaymentInputDetails) {
        // Replaces the shared object; the next load and payment use the new one.
        paymentInputDetails = details
    }

    override fun reloadCheckout() {
        loadPaymentSummary(true)
    }

    override fun isReadyToPay(): Boolean {
        return readyToPay
    }

    override fun onGooglePaySelected() {
        paymentType = "googlepay_payment"
        // The card is cleared so the details carry no card while another type is chosen. The type
        // is saved so that the next handlePaymentSummary reads it back.
        paymentInputDetails.paymentMethod = null
        SharedPreferencesUtil.savePaymentType(paymentType)
        refreshPaymentDetails()
    }

    override fun getPaymentType(): String? {
        return paymentType
    }

    override fun onPayPalSelected() {
        paymentType = "paypal_payment"
        // The same steps as onGooglePaySelected, but for PayPal.
        paymentInputDetails.paymentMethod = null
        SharedPreferencesUtil.savePaymentType(paymentType)
        refreshPaymentDetails()
    }

    override fun onPaymentMethodSelected(selectedPaymentMethod: PaymentMethod) {
        paymentType = "credit_card_payment"
        paymentInputDetails.paymentMethod = selectedPaymentMethod
        // Marks only the chosen card as default in the loaded summary, so the payment list shows
        // it as selected.
        paymentSummary?.paymentMethods?.forEach { method -> method.isDefaultMethod = selectedPaymentMethod == method }
        SharedPreferencesUtil.savePaymentType("credit_card_payment")
        refreshPaymentDetails()
    }

    override fun onShippingAddressSelected(shippingAddress: MailingAddress) {
        // Compares with equals, so picking the address that is already selected sends no event and
        // no reload.
        if (paymentInputDetails.mailingAddress != shippingAddress) {
            paymentInputDetails.mailingAddress = shippingAddress
            THAnalytics.track(UserEventBuilder
                    .create("user_shipping_address_click")
                    .withProperty("shipping_address_count", paymentSummary?.shippingAddresses?.size)
                    .withProperty("invoice_id", paymentSummary?.invoiceId)
                    .build())
            THInsightsManager.trackShippingAddresses(paymentSummary?.trackingIds)
            // Reloads the summary for the new address while the current screen stays visible.
            loadPaymentSummary(false)
        }
    }

    override fun showCheckout(paymentInputDetails: PaymentInputDetails, isRefresh: Boolean) {
        this.paymentInputDetails = paymentInputDetails
        // A kept checkout fragment is reused. If another step covers it, back is pressed once to
        // pop that step; otherwise its views redraw from the current details.
        if (checkoutFragment != null) {
            if (!checkoutFragment!!.isVisible) {
                onBackPressed()
            } else {
                checkoutFragment!!.refreshViews()
            }
        } else {
            // On the first checkout display the fragment joins the back stack only when isRefresh
            // is true, so the screen shown right after loading has nothing under it.
            checkoutFragment = EXCheckoutFragment()
            val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, checkoutFragment, EXCheckoutFragment::class.java.name)
            if (isRefresh) {
                transaction.addToBackStack(null)
            }
            transaction.commit()
        }
    }

    override fun showAnswerSellerQuestion(isRefresh: Boolean) {
        // A new fragment is built each time. isRefresh puts the transaction on the back stack, so
        // back returns to the previous step.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, EXAnswerSellerQuestionFragment(), EXAnswerSellerQuestionFragment::class.java.name)
        if (isRefresh) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun showVariationSelection(isRefresh: Boolean) {
        // Follows the same back-stack rule as the seller question screen.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, EXSelectVariationFragment(), EXSelectVariationFragment::class.java.name)
        if (isRefresh) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun showPaymentSelection() {
        // Always goes on the back stack, so back returns to checkout; showCheckout relies on this
        // when it presses back.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, EXSelectPaymentFragment(), EXSelectPaymentFragment::class.java.name).addToBackStack(null).commit()
    }

    override fun showShippingAddressSelection() {
        // Uses the same back-stack pattern as the payment picker.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, EXSelectShippingAddressFragment(), EXSelectShippingAddressFragment::class.java.name).addToBackStack(null).commit()
    }

    override fun openCreditCardScreen() {
        // The new card comes back in onActivityResult under REQUEST_CODE_CREDIT_CARD_ACTIVITY.
        EXCreditCardActivity.startForResult(this, REQUEST_CODE_CREDIT_CARD_ACTIVITY, paymentSummary)
    }

    override fun openManageShippingAddress() {
        // The address list comes back in onActivityResult under
        // REQUEST_CODE_SHIPPING_ADDRESS_ACTIVITY.
        EXManageShippingAddressActivity.startForResult(this, REQUEST_CODE_SHIPPING_ADDRESS_ACTIVITY, paymentSummary = paymentSummary)
    }

    // The steps the screens ask for, onto the ones above
    override fun getPaymentSummary() = paymentSummary

    override fun fetchPaymentSummary() = paymentSummary

    override fun updatePaymentInputDetails(details: PaymentInputDetails) = setPaymentInputDetails(details)

    override fun isGooglePayAvailable() = readyToPay

    /**
     * The lambda reads paymentInputDetails each time it runs, so it reflects later replacements of
     * the details object.
     */
    override fun getCheckoutState() = EXCheckoutFlowListener.CheckoutState { paymentInputDetails.mailingAddress }

    override fun setTitle(title: String, isCloseIcon: Boolean) = setToolbarTitle(title, isCloseIcon)

    override fun onContinueClick() = onPayClicked()

    override fun onContinueWithoutAddress() = openManageShippingAddress()

    override fun onPaymentChanged() = loadPaymentSummary(false)

    override fun onGooglePayClicked() = onGooglePaySelected()

    override fun onPaypalClicked() = onPayPalSelected()

    override fun onNewCreditCardClicked() = openCreditCardScreen()

    override fun onAddressPicked(address: MailingAddress) = onShippingAddressSelected(address)

    override fun onShippingEditClick() = showShippingAddressSelection()

    override fun onPaymentEditClick() = showPaymentSelection()

    override fun editVariation(isRefresh: Boolean) = showVariationSelection(isRefresh)

    /**
     * Passing true lets back return from the note screen to the previous step.
     */
    override fun editSellerNote() = showAnswerSellerQuestion(true)

    override fun proceedToPayment(paymentInputDetails: PaymentInputDetails) = continueCheckout(paymentInputDetails)

    override fun continueCheckout(paymentInputDetails: PaymentInputDetails) {
        // Stores the details from the screen and reloads. handlePaymentSummary then picks the next
        // screen from the new summary and these details.
        this.paymentInputDetails = paymentInputDetails
        loadPaymentSummary(false)
    }

    override fun goToNextStep() = openManageShippingAddress()
    // endregion - EXCheckoutFlowListener

    private fun refreshPaymentDetails() {
        // Passes isRefresh true, so a newly created checkout fragment goes on the back stack.
        showCheckout(paymentInputDetails, true)
    }

    private fun trackPaymentMethodSelection(paymentMethod: String?) {
        val paymentSummary = getCurrentPaymentSummary()

        if (paymentSummary != null) {
            val price = paymentSummary.totalAmount
            val invoiceId = paymentSummary.invoiceId
            val listingId = paymentSummary.lotId

            THInsightsManager.trackCheckoutEvent(
                    if (invoiceId > 0) invoiceId.toString() else if (listingId > 0) paymentSummary.lotId.toString() else null,
                    1,
                    price,
                    paymentMethod,
                    paymentSummary.trackingIds)
        }
    }

    private fun setupHomeButton() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Clears the activity title, so the toolbar stays blank until a step calls
            // setToolbarTitle.
            title = null
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun setToolbarTitle(title: String, isCloseIcon: Boolean) {
        setTitle(title)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Screens pass true to show a close icon and false to show the back arrow for the same
            // home button.
            if (isCloseIcon) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close)
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_arrow_back)
            }
        }
    }

    private fun showProgress(shouldHideLayout: Boolean) {
        // Example: showProgress(true) on the first load shows only the spinner, while
        // showProgress(false) leaves the form shown alongside it.
        if (shouldHideLayout) {
            mainLayout.visibility = View.GONE
        }

        progressView.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // Restores both views whichever mode showProgress used.
        mainLayout.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                // Home on the checkout screen leaves the flow, and on any other step it goes back
                // one step.
                if (fragment is EXCheckoutFragment) {
                    finish()
                } else {
                    onBackPressed()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * These request codes keep the three activity results apart in onActivityResult.
         */
        private const val REQUEST_CODE_CREDIT_CARD_ACTIVITY = 111
        private const val REQUEST_CODE_SHIPPING_ADDRESS_ACTIVITY = 112
        private const val REQUEST_CODE_GOOGLE_PAY = 113

        /**
         * Extra keys are prefixed with the class name so they do not collide with other extras.
         * These four are written by createIntent and by onSaveInstanceState.
         */
        val EXTRA_PAYFLOW_SOURCE = EXCheckoutFlowActivity::class.java.name + ".extra.payflow_source"
        val EXTRA_VIEW_SOURCE = EXCheckoutFlowActivity::class.java.name + ".extra.view_source"
        val EXTRA_INVOICE_ID = EXCheckoutFlowActivity::class.java.name + ".extra.invoice_id"
        val EXTRA_LOT_ID = EXCheckoutFlowActivity::class.java.name + ".extra.lot_id"

        /**
         * Used only for saved instance state; launch intents never carry them.
         */
        private val EXTRA_PAYMENT_SUMMARY = EXCheckoutFlowActivity::class.java.name + ".extra.payment_summary"
        private val EXTRA_PAYMENT_DETAILS = EXCheckoutFlowActivity::class.java.name + ".extra.payment_details"

        /**
         * Set as the result just before finishing when the flow hands off to the payment web page.
         */
        private const val RESULT_PAYMENT_URL = 12

        @JvmStatic
        fun createIntent(context: Context,
                         invoiceId: Long?,
                         lotId: Long?,
                         payflowSource: String,
                         viewSource: String?): Intent {
            val intent = Intent(context, EXCheckoutFlowActivity::class.java)
            intent.putExtra(EXTRA_PAYFLOW_SOURCE, payflowSource)
            intent.putExtra(EXTRA_VIEW_SOURCE, viewSource)
            intent.putExtra(EXTRA_INVOICE_ID, invoiceId)
            intent.putExtra(EXTRA_LOT_ID, lotId)
            return intent
        }
    }
}
