/*
 * Bridges card and PayPal tokenization through the Braintree SDK to JavaScript. Each tokenize call
 * stores its React callback in tokenizeCallback, creates a BraintreeFragment on the current
 * activity with the given authorization, and registers this module as the nonce, error and cancel
 * listener. Whichever listener method the SDK then calls answers the stored callback in the
 * (error, result) form and clears it. Only one callback is held at a time, so a second call made
 * before the first is answered replaces the earlier callback.
 */
package com.tornerex.react

import androidx.appcompat.app.AppCompatActivity
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.Card
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.PayPalAccountNonce
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.tornerex.THApplication
import timber.log.Timber

class CheckoutModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext),
        PaymentMethodNonceCreatedListener,
        BraintreeErrorListener,
        BraintreeCancelListener {

    /**
     * Holds the callback of the request in progress. It is null when nothing is pending and is set
     * back to null after any result, error or cancel, so this module never invokes the same
     * callback twice.
     */
    var tokenizeCallback: Callback? = null

    override fun getName(): String {
        return "Checkout"
    }

    @ReactMethod
    fun tokenizeCreditCard(authorization: String, number: String, expirationMonth: String, expirationYear: String, cvv: String, postalCode: String, callback: Callback) {
        // Logs only the length of the authorization, not its content.
        Timber.d("tokenizeCreditCard called with auth string size: ${authorization.length}")

        // With no current activity, the callback gets an error at once and nothing is stored.
        THApplication.getCurrentActivity()?.let { activity ->
            tokenizeCallback = callback

            // The cast needs the current activity to be an AppCompatActivity; any other activity
            // makes it throw ClassCastException after the callback has already been stored.
            with(BraintreeFragment.newInstance(activity as AppCompatActivity, authorization)) {
                addListener(this@CheckoutModule)
                // The month and year strings are joined with a slash into one expiration value
                // exactly as given, with no padding or checks.
                Card.tokenize(
                        this,
                        CardBuilder()
                                .cardNumber(number)
                                .expirationDate("$expirationMonth/$expirationYear")
                                .cvv(cvv)
                                .postalCode(postalCode))
            }
        } ?: callback.invoke("Couldn't get current activity", null)
    }

    @ReactMethod
    fun tokenizePayPal(authorization: String, amount: String, currencyCode: String, callback: Callback) {
        Timber.d("tokenizePayPal called with auth string size: ${authorization.length} amount: $amount currency: $currencyCode")

        THApplication.getCurrentActivity()?.let { activity ->
            tokenizeCallback = callback

            with(BraintreeFragment.newInstance(activity as AppCompatActivity, authorization)) {
                addListener(this@CheckoutModule)
                // Requests a one-time payment for the amount string in the given currency, asks
                // for a shipping address and uses the "authorize" intent.
                PayPal.requestOneTimePayment(this,
                        PayPalRequest(amount)
                                .currencyCode(currencyCode)
                                .shippingAddressRequired(true)
                                .intent("authorize")
                )
            }
        } ?: callback.invoke("Couldn't get current activity", null)
    }

    override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
        // A PayPal result reaches JavaScript as the map {details: {email, firstName, lastName,
        // shippingAddress}, nonce}; any other nonce type, such as one from Card.tokenize, is sent
        // as the bare nonce string.
        if (paymentMethodNonce is PayPalAccountNonce) {
            val payPalAddress = WritableNativeMap().apply {
                // The ?. calls put null values into the map instead of throwing when there is no
                // shipping address.
                putString("recipientName", paymentMethodNonce.shippingAddress?.recipientName)
                putString("line1", paymentMethodNonce.shippingAddress?.streetAddress)
                putString("line2", paymentMethodNonce.shippingAddress?.extendedAddress)
                putString("city", paymentMethodNonce.shippingAddress?.locality)
                putString("state", paymentMethodNonce.shippingAddress?.region)
                putString("postalCode", paymentMethodNonce.shippingAddress?.postalCode)
                putString("countryCode", paymentMethodNonce.shippingAddress?.countryCodeAlpha2)
            }
            val payPalDetails = WritableNativeMap().apply {
                putString("email", paymentMethodNonce.email)
                putString("firstName", paymentMethodNonce.firstName)
                putString("lastName", paymentMethodNonce.lastName)
                putMap("shippingAddress", payPalAddress)
            }

            WritableNativeMap().apply {
                putMap("details", payPalDetails)
                putString("nonce", paymentMethodNonce.nonce)
            }.let { payPalAccount ->
                tokenizeCallback?.invoke(null, payPalAccount)
            }

        } else {
            tokenizeCallback?.invoke(null, paymentMethodNonce.nonce)
        }

        // Cleared after either branch, so a later call from the SDK finds no callback and does
        // nothing.
        tokenizeCallback = null
    }

    override fun onError(error: Exception) {
        Timber.d("Tokenization error: ${error.localizedMessage}")
        // The message goes in the first callback argument with a null result, the same shape as
        // the missing-activity failure.
        tokenizeCallback?.invoke(error.localizedMessage, null)
        tokenizeCallback = null
    }

    override fun onCancel(requestCode: Int) {
        Timber.d("Tokenization cancelled.")
        // A cancel reaches JavaScript as an error with a fixed message.
        tokenizeCallback?.invoke("Tokenization cancelled.", null)
        tokenizeCallback = null
    }

}
