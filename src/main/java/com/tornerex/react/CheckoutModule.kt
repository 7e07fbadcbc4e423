package com.tornerex.react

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
     * Holds the callback of the pending tokenization. A new request before a result arrives
     * overwrites it, and the earlier callback is then never invoked.
     */
    var tokenizeCallback: Callback? = null

    override fun getName(): String {
        return "Checkout"
    }

    @ReactMethod
    fun tokenizeCreditCard(authorization: String, number: String, expirationMonth: String, expirationYear: String, cvv: String, postalCode: String, callback: Callback) {
        // Only the length of the authorization is logged. The card fields are never written to the
        // log.
        Timber.d("tokenizeCreditCard called with auth string size: ${authorization.length}")

        // With no current activity, the callback is neither stored nor invoked, so the caller gets
        // no reply.
        THApplication.getCurrentActivity()?.let { activity ->
            tokenizeCallback = callback

            with(BraintreeFragment.a(activity, authorization)) {
                // The module registers itself as listener before tokenizing, so the nonce, error
                // or cancel result reaches the overrides below.
                a(this@CheckoutModule)
                Card.a(
                        this,
                        CardBuilder()
                                .a(number)
                                .c("$expirationMonth/$expirationYear")
                                .b(cvv)
                                .d(postalCode))
            }
        }
    }

    @ReactMethod
    fun tokenizePayPal(authorization: String, amount: String, currencyCode: String, callback: Callback) {
        Timber.d("tokenizePayPal called with auth string size: ${authorization.length} amount: $amount currency: $currencyCode")

        THApplication.getCurrentActivity()?.let { activity ->
            tokenizeCallback = callback

            with(BraintreeFragment.a(activity, authorization)) {
                a(this@CheckoutModule)
                PayPal.a(this,
                        PayPalRequest(amount)
                                .a(currencyCode)
                                .a(true)
                                .b("authorize")
                )
            }
        }
    }

    /**
     * A PayPal nonce replies with a map holding details, shipping address and nonce. Any other
     * nonce type replies with the nonce string alone.
     */
    override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
        if (paymentMethodNonce is PayPalAccountNonce) {
            val payPalAddress = WritableNativeMap().apply {
                // The ?. calls put null values into the map instead of throwing when b() returns
                // null.
                putString("recipientName", paymentMethodNonce.b()?.a())
                putString("line1", paymentMethodNonce.b()?.b())
                putString("line2", paymentMethodNonce.b()?.c())
                putString("city", paymentMethodNonce.b()?.d())
                putString("state", paymentMethodNonce.b()?.e())
                putString("postalCode", paymentMethodNonce.b()?.f())
                putString("countryCode", paymentMethodNonce.b()?.g())
            }
            val payPalDetails = WritableNativeMap().apply {
                putString("email", paymentMethodNonce.a())
                putString("firstName", paymentMethodNonce.c())
                putString("lastName", paymentMethodNonce.d())
                putMap("shippingAddress", payPalAddress)
            }

            WritableNativeMap().apply {
                putMap("details", payPalDetails)
                putString("nonce", paymentMethodNonce.f())
            }.let { payPalAccount ->
                tokenizeCallback?.invoke(null, payPalAccount)
            }

        } else {
            tokenizeCallback?.invoke(null, paymentMethodNonce.f())
        }

        // Cleared after replying, so a later result cannot invoke the same callback a second time.
        tokenizeCallback = null
    }

    override fun onError(error: Exception) {
        Timber.d("Tokenization error: ${error.localizedMessage}")
        // Errors put the message first and null data second, the reverse of the success replies,
        // which pass null first.
        tokenizeCallback?.invoke(error.localizedMessage, null)
        tokenizeCallback = null
    }

    override fun onCancel(requestCode: Int) {
        Timber.d("Tokenization cancelled.")
        // A cancel is reported through the error slot with a fixed message, so the caller treats
        // it like a failure.
        tokenizeCallback?.invoke("Tokenization cancelled.", null)
        tokenizeCallback = null
    }

}
