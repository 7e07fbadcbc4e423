/*
 * Runs a multi-step checkout for an invoice or lot: an optional seller-question or variation
 * screen (step 0), a payment-method dialog (step 1), an address activity (step 2) and a submit
 * screen (step 3), with -1 meaning no step chosen yet. The payment summary fetched through
 * serviceManager drives the flow. onPaymentSummary stores it and fills the default method and
 * address into paymentInputDetails, then updateCurrentStep picks the step that showCurrentStep
 * displays. Receivers, the method dialog, activity results and event-bus subscribers each update
 * paymentInputDetails before the step is recomputed. Android Pay runs masked wallet, then full
 * wallet, then Braintree tokenization, and the resulting nonce is submitted. maskedWallet and
 * paymentMethodNonce also decide which analytics event a success or failure records.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.NavUtils;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.braintreepayments.api.AndroidPay;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.GoogleApiClientException;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.Wallet;
import com.tornerex.R;
import com.tornerex.THConfig;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.BaseActivity;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.features.payflow.model.CompletedPaymentSummary;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.MaskedWalletMailingAddress;
import com.tornerex.features.payflow.model.PaymentInputDetails;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.receivers.PaymentNoteEnteredReceiver;
import com.tornerex.receivers.VariationSelectedReceiver;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.usebutton.merchant.ButtonMerchant;
import com.usebutton.merchant.Order;
import com.usebutton.merchant.UserActivityListener;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Implements the back-stack listener so returning to the first screen can reset the step, the
 * Braintree response listener to receive the Android Pay readiness result, and the dialog callback
 * for method choices.
 */
public class PaymentFlowActivity extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener, BraintreeResponseListener,
        SelectPaymentMethodDialog.OnPaymentMethodDialogComplete {
    public static final String className = "com.tornerex.features.payflow.PaymentFlowActivity";
    /**
     * Returned by $_getClassId; each lifecycle override compares the two values to decide whether
     * to run the Embrace SDK hooks around the normal work.
     */
    static long classId = 938858860L;
    /**
     * Extra keys are prefixed with the class name so they cannot clash with keys another component
     * puts in the same Intent.
     */
    private static final String payflowSourceExtra = className + ".extra.payflow_source";
    private static final String viewSourceExtra = className + ".extra.view_source";
    private static final String invoiceIdExtra = className + ".extra.invoice_id";
    private static final String lotIdExtra = className + ".extra.lot_id";

    private ProgressBar progressBar;
    private FrameLayout mainFrame;
    /**
     * Step index used by updateCurrentStep and showCurrentStep: 0 question or variation, 1 method
     * dialog, 2 address entry, 3 submit; -1 until a step is first computed, which keeps the
     * progress bar visible.
     */
    private int currentStep = -1;
    /**
     * Never null after setupActivity; both ids are -1 when they were absent from the extras or the
     * saved state.
     */
    private Long invoiceId;
    private Long lotId;
    private String payflowSource;
    private PaymentInputDetails paymentInputDetails = new PaymentInputDetails();
    /**
     * True when the user picked PayPal, so updateCurrentStep can move past the method step even
     * though no stored payment method exists.
     */
    private boolean paymentDeferred = false;
    private String viewSource;
    /**
     * Set from Braintree's ready-to-pay check and cleared when a wallet request returns an error
     * code; passed to the method dialog to decide whether Android Pay is offered.
     */
    private boolean androidPayReady;
    /**
     * Non-null only while Android Pay is the chosen method; it is saved across recreation and
     * selects the Android Pay analytics events.
     */
    private MaskedWallet maskedWallet;
    private GoogleApiClient googleApiClient;
    private BraintreeFragment braintreeFragment;
    /**
     * Set when Braintree creates a nonce. A non-null value without a wallet makes success and
     * error analytics count the payment as PayPal.
     */
    private PaymentMethodNonce paymentMethodNonce;
    /**
     * Assigned only by step 3 of showCurrentStep; until then onPaymentSummary has no submit screen
     * to refresh.
     */
    private SubmitPaymentFragment submitPaymentFragment;
    private PaymentSummary paymentSummary;

    /**
     * Builds the launch Intent. invoiceId and lotId go in as boxed values, and a null one reads
     * back as -1 in setupActivity.
     */
    public static Intent createIntent(@NonNull Context context, @Nullable Long invoiceId,
                                      @Nullable Long lotId, String source, @Nullable String viewSource) {
        final Intent intent = new Intent(context, PaymentFlowActivity.class);
        intent.putExtra(payflowSourceExtra, source);
        intent.putExtra(viewSourceExtra, viewSource);
        intent.putExtra(invoiceIdExtra, invoiceId);
        intent.putExtra(lotIdExtra, lotId);
        return intent;
    }

    /**
     * Fires when a variation is picked on the first screen. Receivers are registered in
     * resumeSetup and unregistered in onPause, so this runs only while the activity is resumed.
     */
    private VariationSelectedReceiver variationSelectedReceiver = new VariationSelectedReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Timber.d("Variation have been selected");
            // The variation id is stored as the discount id; any value other than -1 lets
            // updateCurrentStep leave step 0 when the summary has variations.
            paymentInputDetails.setDiscountId(getVariationId(intent));
            paymentInputDetails.setVariationName(getVariationName(intent));
            // Recomputing the step right away moves the user on from the first screen once the
            // choice is recorded.
            updateCurrentStep();
        }
    };

    /**
     * Records the answer to the seller's prompt. A non-empty note is what lets updateCurrentStep
     * leave step 0 when there is a prompt but no variations.
     */
    private PaymentNoteEnteredReceiver paymentNoteReceiver = new PaymentNoteEnteredReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Question have been answered");
            paymentInputDetails.setNote(getNoteFromIntent(intent));
            updateCurrentStep();
        }
    };

    /**
     * Last stage of both the Android Pay path (tokenize after the full wallet) and the PayPal
     * path: the nonce is stored, copied into the input details and submitted.
     */
    private PaymentMethodNonceCreatedListener nonceCreatedListener = new PaymentMethodNonceCreatedListener() {
        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
            Timber.d("Payment Method Nonce Created! Type: %s", paymentMethodNonce.getTypeLabel());
            // Keeping the nonce object lets onPaymentCompleted and onServiceResponseError tell a
            // PayPal payment from a card payment.
            PaymentFlowActivity.this.paymentMethodNonce = paymentMethodNonce;
            paymentInputDetails.setNonce(paymentMethodNonce.getNonce());
            serviceManager.submitPayment(paymentInputDetails);
            // Non-cancelable so the user cannot leave mid-submission; onPaymentCompleted and
            // onServiceResponseError dismiss it by the same tag.
            ProgressDialogFragment.withMessageResId(R.string.submitting_payment).setProgressCancelable(false).
                    createAndShow(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
    };

    /**
     * Braintree errors are always logged, but the user sees a snackbar and an analytics event only
     * when a summary is loaded and the error is not a GoogleApiClientException.
     */
    private BraintreeErrorListener braintreeErrorListener = new BraintreeErrorListener() {
        @Override
        public void onError(Exception e) {
            Timber.e(e);
            if (!(e instanceof GoogleApiClientException) && paymentSummary != null) {
                DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
                Snackbar.make(mainFrame, R.string.braintree_payment_error, Snackbar.LENGTH_LONG).show();

                // Only ErrorWithResponse carries an HTTP status; any other exception is reported
                // with code -1.
                int errorCode = e instanceof ErrorWithResponse ? ((ErrorWithResponse) e).getStatusCode() : -1;

                // With no masked wallet the failing Braintree call is counted as PayPal, otherwise
                // as Android Pay.
                UserEventBuilder builder = maskedWallet == null ? UserEventBuilder.create("user_pay_with_paypal_bt_error")
                                                                : UserEventBuilder.create("user_pay_with_android_pay_bt_error");

                THAnalytics.INSTANCE.track(builder.withLotId(paymentSummary.getLotId())
                                                  .withProperty("error_code", errorCode)
                                                  .withProperty("invoice_id", paymentSummary.getInvoiceId()).build());
            }
            AnalyticsUtil.logException(e);
        }
    };

    /**
     * Called from onCreate and itself calls super.onCreate, so the Embrace pre-create hook in
     * onCreate runs before any activity setup.
     */
    private void setupActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_flow_activity);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        Bundle extras = getIntent().getExtras();
        // The view and flow sources are always read from the launch Intent, even on recreation,
        // because onSaveInstanceState does not store them. getExtras is non-null here only because
        // createIntent always puts extras.
        viewSource = extras.getString(viewSourceExtra);
        payflowSource = extras.getString(payflowSourceExtra);

        // A fresh start takes the ids from the Intent and records the flow entry. A restore takes
        // ids, wallet, summary, step and input details from the saved bundle instead.
        if (savedInstanceState == null) {
            // Bundle.getLong returns the -1 default when the key is absent or holds null.
            lotId = extras.getLong(lotIdExtra, -1L);
            invoiceId = extras.getLong(invoiceIdExtra, -1L);

            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_enter_payflow")
                                                       .withLotId(lotId)
                                                       .withProperty("invoice_id", invoiceId.toString())
                                                       .withProperty("source", payflowSource)
                                                       .build());
        } else {
            // On restore the saved step is reused rather than waiting for a fresh summary, so the
            // loading indicator is hidden at once.
            progressBar.setVisibility(View.GONE);
            lotId = savedInstanceState.getLong("lot_id", -1);
            maskedWallet = savedInstanceState.getParcelable("masked_wallet");
            invoiceId = savedInstanceState.getLong("invoice_id", -1);
            paymentSummary = savedInstanceState.getParcelable("payment_summary");

            currentStep = savedInstanceState.getInt("current_step", -1);
            // Replaces the freshly constructed input details with the saved copy, so the user's
            // note, variation, address and method survive recreation.
            paymentInputDetails = savedInstanceState.getParcelable("payment_input_details");

            Timber.d("Activity restored from previous state. State: %s", currentStep);
        }
        // Applied after the restore so that the restored object also carries the current view
        // source.
        paymentInputDetails.setViewSource(viewSource);
        AnalyticsUtil.log("Payflow source: " + payflowSource);
    }

    /**
     * Saves every field that setupActivity reads back on restore. invoiceId and lotId are unboxed
     * here, which is fine because setupActivity always assigns them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("payment_input_details", paymentInputDetails);
        outState.putParcelable("payment_summary", paymentSummary);
        outState.putParcelable("masked_wallet", maskedWallet);
        outState.putInt("current_step", currentStep);
        outState.putLong("invoice_id", invoiceId);
        outState.putLong("lot_id", lotId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onResume. It registers the receivers and attaches the Braintree fragment and its
     * listeners, and it starts the summary request unless the Android Pay readiness check will
     * start it.
     */
    private void resumeSetup() {
        super.onResume();
        refreshInvoices();

        // These registrations pair with the unregister calls in onPause.
        PaymentNoteEnteredReceiver.register(this, paymentNoteReceiver);
        VariationSelectedReceiver.register(this, variationSelectedReceiver);
        THInsightsManager.INSTANCE.logMessage("Payflow params", buildAnalyticsParams());

        // After recreation the Braintree fragment is still attached under this tag; reusing it
        // keeps an in-flight tokenization tied to this activity.
        braintreeFragment = (BraintreeFragment) getSupportFragmentManager().findFragmentByTag("com.braintreepayments.api.BraintreeFragment");

        // For a new fragment the summary request is not made here. getGoogleApiClient leads to
        // onApiClientReady, then isReadyToPay, onResponse and setAndroidPayReady, which requests
        // the summary once readiness is known.
        if (braintreeFragment == null) {
            try {
                braintreeFragment = BraintreeFragment.newInstance(this, THConfig.INSTANCE.getClientToken());
                braintreeFragment.getGoogleApiClient(client -> onApiClientReady(client));
                braintreeFragment.addListener(nonceCreatedListener);
                braintreeFragment.addListener(braintreeErrorListener);
            } catch (InvalidArgumentException exception) {
                // There was an issue with your authorization string.
                AnalyticsUtil.logException(exception);
                // With a bad client token there is no readiness callback, so the summary is
                // requested directly and the flow continues without Braintree.
                if (paymentSummary == null) {
                    serviceManager.requestPaymentSummary(invoiceId, lotId);
                }
            }
        } else {
            // A reused fragment already had its readiness check, so the listeners are attached and
            // the summary is fetched only if none is held.
            braintreeFragment.addListener(nonceCreatedListener);
            braintreeFragment.addListener(braintreeErrorListener);
            if (paymentSummary == null) {
                serviceManager.requestPaymentSummary(invoiceId, lotId);
            }
        }

        // Paired with removeOnBackStackChangedListener in teardown.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Keeps the client for later wallet requests, then asks Braintree whether Android Pay is
     * usable; the answer arrives in onResponse.
     */
    private void onApiClientReady(GoogleApiClient apiClient) {
        googleApiClient = apiClient;
        AndroidPay.isReadyToPay(braintreeFragment, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PaymentNoteEnteredReceiver.unregister(this, paymentNoteReceiver);
        VariationSelectedReceiver.unregister(this, variationSelectedReceiver);
    }

    /**
     * Called from onDestroy; detaches this activity's listeners from the Braintree fragment before
     * the superclass destroy runs.
     */
    private void teardown() {
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(nonceCreatedListener);
            braintreeFragment.removeListener(braintreeErrorListener);
        }
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * The toolbar Up button navigates to the parent activity declared for this one instead of
     * simply finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles three request codes: 170 from the address activity started in showCurrentStep step
     * 2, 181 from the masked wallet request and 180 from the full wallet request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        switch (requestCode) {
            case 170:
                if (resultCode == RESULT_OK) {
                    Timber.d("Mailing Address created");
                    List<MailingAddress> addresses = data.getParcelableArrayListExtra("com.tornerex.mailing_ddresses");
                    // The address activity returns its whole list plus the chosen index; a missing
                    // index selects the first address.
                    int selectedAddressPos = data.getIntExtra("com.tornerex.mailing_ddress_selection_index", 0);

                    paymentInputDetails.setMailingAddress(addresses.get(selectedAddressPos));
                    serviceManager.submitPaymentDetails(invoiceId, lotId, paymentInputDetails);
                    ProgressDialogFragment.withMessageResId(R.string.submitting_payment).setProgressCancelable(false).
                            createAndShow(fm, ProgressDialogFragment.TAG);
                } else {
                    Timber.d("Mailing Address creation cancelled");
                    // Reuses the back-stack logic to reset the step to 0 when no back-stack
                    // entries remain and a variation or note has been entered.
                    onBackStackChanged();
                }
                break;
            case 181:
                switch (resultCode) {
                    case RESULT_OK:
                        maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                        // The buyer's wallet shipping address is converted for comparison with the
                        // summary's known addresses; contains and indexOf depend on MailingAddress
                        // equality.
                        MailingAddress address = MailingAddress.fromUserAddress(maskedWallet.getBuyerShippingAddress());
                        List<MailingAddress> addresses = paymentSummary.getShippingAddresses();
                        // An address not yet known is first saved on the server;
                        // onMaskedWalletMailingAddressAdded receives the resulting
                        // MaskedWalletMailingAddress and then submits the payment details.
                        if (!addresses.contains(address)) {
                            MaskedWalletMailingAddress androidPayAddress = new MaskedWalletMailingAddress(maskedWallet, address);
                            serviceManager.addMailingAddress(androidPayAddress);
                            ProgressDialogFragment.withMessageResId(R.string.submitting_payment).setProgressCancelable(false).
                                    createAndShow(fm, ProgressDialogFragment.TAG);
                        } else {
                            // The stored instance from the summary is used, not the converted one,
                            // so the input details reference the address as the server knows it.
                            int index = addresses.indexOf(address);
                            paymentInputDetails.setMailingAddress(addresses.get(index));
                            // The wallet replaces any stored card, so the method is cleared and
                            // the deferred PayPal flag is reset.
                            paymentInputDetails.setPaymentMethod(null);
                            paymentDeferred = false;
                            // Re-running the summary handler recomputes the step and hands the new
                            // wallet to the submit screen, which then shows the Android Pay
                            // button.
                            onPaymentSummary(paymentSummary);
                        }
                        break;
                    case RESULT_CANCELED:
                        Timber.d("Masked Wallet Request cancelled.");
                        break;
                    default:
                        // Any result code other than OK or cancelled is treated as an Android Pay
                        // failure.
                        handleAndroidPayError(data);
                }
                break;
            case 180:
                switch (resultCode) {
                    case RESULT_OK:
                        FullWallet fullWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
                        // The full wallet is handed to Braintree; the resulting nonce arrives in
                        // nonceCreatedListener, which submits the payment.
                        AndroidPay.tokenize(braintreeFragment, fullWallet);
                        break;
                    case RESULT_CANCELED:
                        Timber.d("Full Wallet Request cancelled.");
                        break;
                    default:
                        handleAndroidPayError(data);
                        break;
                }
                break;
        }
    }

    /**
     * Wallet results without an error code are ignored here. It reads paymentSummary, which the
     * wallet requests also need before they can be built.
     */
    private void handleAndroidPayError(Intent data) {
        int errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
        if (errorCode != -1) {
            // Once a wallet request has failed with an error code, the method dialog no longer
            // offers Android Pay.
            androidPayReady = false;
            AnalyticsUtil.logException(new RuntimeException("AndroidPay failed. Error: " + errorCode));
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_pay_with_android_pay_ap_error")
                    .withProperty("error_code", errorCode)
                    .withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId())
                    .build());
        }
    }

    /**
     * A stored card or method was chosen, so any wallet, PayPal choice or nonce from an earlier
     * attempt is dropped; this also makes later analytics count the payment as a card payment.
     */
    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod) {
        maskedWallet = null;
        paymentDeferred = false;
        paymentMethodNonce = null;

        paymentInputDetails.setPaymentMethod(paymentMethod);
        List<PaymentMethod> paymentMethods = paymentSummary.getPaymentMethods();
        // A newly added method is appended to the summary's list so updateCurrentStep sees a
        // non-empty method list and can move past step 1.
        if (!paymentMethods.contains(paymentMethod)) {
            paymentMethods.add(paymentMethod);
        }
        // The already loaded summary is passed back in, so the first-load analytics in
        // onPaymentSummary do not fire again.
        onPaymentSummary(paymentSummary);
    }

    /**
     * Reached through onResponse at the end of the readiness check started in onApiClientReady;
     * this is where a new Braintree fragment's summary request is made.
     */
    public void setAndroidPayReady(Boolean result) {
        androidPayReady = result;
        if (paymentSummary == null) {
            serviceManager.requestPaymentSummary(invoiceId, lotId);
        }
    }

    /**
     * PayPal has no stored method yet: the method and nonce are cleared, and paymentDeferred lets
     * the step pass the method check.
     */
    @Override
    public void onPaypalSelected() {
        paymentInputDetails.setPaymentMethod(null);
        paymentMethodNonce = null;
        paymentDeferred = true;
        maskedWallet = null;
        updateCurrentStep();
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();

        // returning to first screen
        if (fm.getBackStackEntryCount() == 0) {
            // a selected variation or an entered answer means the first screen can be edited again
            if (paymentInputDetails.getDiscountId() != -1 || !TextUtils.isEmpty(paymentInputDetails.getNote())) {
                // Only the field changes; the pop has already brought back the first-screen
                // fragment. Resetting to 0 means the next updateCurrentStep that yields 3 sees a
                // change and shows the submit screen again.
                currentStep = 0;
            }
        }
    }

    /**
     * Runs for summaries delivered on the main thread by the event bus and for direct calls made
     * after local changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentSummary(@NonNull PaymentSummary paymentSummary) {
        Timber.d("Payment summary updated");
        THInsightsManager.INSTANCE.logMessage("Payment summary loaded");
        THInsightsManager.INSTANCE.logMessage("Payment viewed");
        THInsightsManager.INSTANCE.logMessage("Checkout started");
        THInsightsManager.INSTANCE.logMessage("Shipping step");
        THInsightsManager.INSTANCE.logMessage("Payment step shown");

        THInsightsManager.INSTANCE.logMessage("Lot id: " + lotId);

        // Both branches dismiss the progress dialog; with a wallet and an existing submit screen,
        // the Android Pay button is shown as well.
        if (maskedWallet != null && submitPaymentFragment != null) {
            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
            submitPaymentFragment.showAndroidPayButton();
        } else {
            // Dismiss "Submitting Payment Details" progress bar if there's one.
            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
        // Check if first time request.
        if (this.paymentSummary == null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_enter_payflow_success")
                                                       .withProperty("invoice_id", paymentSummary.getInvoiceId())
                                                       .withLotId(paymentSummary.getLotId())
                                                       .withProperty("source", payflowSource)
                                                       .build());
            AnalyticsUtil.INSTANCE.logAddToCart(paymentSummary.getStandardProductId(),
                                              paymentSummary.getCurrencyCode(), paymentSummary.getTotalAmount());
        }

        // The first-load check above must run before this assignment, since it tests whether a
        // summary was already held.
        this.paymentSummary = paymentSummary;
        paymentInputDetails.setInvoiceId(this.paymentSummary.getLotId());
        paymentInputDetails.setShippingId(this.paymentSummary.getInvoiceId());
        // Defaults are applied only when nothing is set, so a method or address the user already
        // picked survives every summary refresh.
        if (paymentInputDetails.getPaymentMethod() == null) {
            paymentInputDetails.setPaymentMethod(this.paymentSummary.getDefaultPaymentMethod());
        }

        if (paymentInputDetails.getMailingAddress() == null) {
            paymentInputDetails.setMailingAddress(this.paymentSummary.getDefaultShippingAddress());
        }

        // Runs before the submit screen refresh below, because step 3 may itself create
        // submitPaymentFragment from this summary.
        updateCurrentStep();

        if (submitPaymentFragment != null) {
            submitPaymentFragment.updatePaymentSummary(this.paymentSummary, maskedWallet, paymentDeferred);
        }
    }

    /**
     * The payment outcome is classified with the same rule as the error path: wallet means Android
     * Pay, otherwise a nonce means PayPal, otherwise card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentCompleted(@NonNull final CompletedPaymentSummary summary) {
        Timber.d("Payment execute succeeded");
        THInsightsManager.INSTANCE.logMessage("Payment completed");
        // Remembers whether this payment used Android Pay.
        SharedPreferencesUtil.setAndroidPayUsed(maskedWallet != null);
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        UserEventBuilder builder = maskedWallet != null ? UserEventBuilder.create("user_pay_with_android_pay_success") :
                                          paymentMethodNonce != null ? UserEventBuilder.create("user_pay_with_paypal_success") :
                                                  UserEventBuilder.create("user_pay_with_cc_success");

        THAnalytics.INSTANCE.track(builder.withLotId(paymentSummary.getLotId())
                                          .withProperty("invoice_id", paymentSummary.getInvoiceId())
                                          .build());

        serviceManager.getInvoices();
        // The order tracking callback opens the confirmation page and finishes on success or error
        // alike, so a tracking failure does not block the user.
        trackOrderInButton(summary);
    }

    /**
     * Reports the order to the Button SDK with the payment id as the order id and the total in
     * cents. For example 19.99 * 100 evaluates to 1998.9999999999998, which Math.round turns into
     * 1999, where a plain cast would give 1998.
     */
    private void trackOrderInButton(final CompletedPaymentSummary summary) {
        // setup merchant order identifier
        final Order order = new Order.Builder(String.valueOf(summary.getPaymentId()))
            .setAmount((long) Math.round(summary.getAmountTotal() * 100)) // total order value in cents
            .setCurrencyCode(summary.getCurrencyCode())
            .build();

        ButtonMerchant.trackOrder(this, order, new UserActivityListener() {
            @Override
            public void onSuccess() {
                Timber.i("Button Track Order Success");
                THInsightsManager.INSTANCE.logMessage("Button Track Order Success");
                openTrackingPage(summary.getPaymentUrl());
            }

            @Override
            public void onError(@Nullable Throwable error) {
                Timber.i("Button Track Order Failed");
                THInsightsManager.INSTANCE.logException("Button Track Order Failed", null, error);
                openTrackingPage(summary.getPaymentUrl());
            }
        });
    }

    /**
     * Opens the payment page in a web view and finishes with result code 12, which the launching
     * screen receives as the outcome.
     */
    private void openTrackingPage(final String trackingUrl) {
        startActivity(WebViewActivity.Companion.buildIntentForUrl(this, trackingUrl, getString(R.string.payment_complete)));
        setResult(12);
        finish();
    }

    /**
     * Follows the wallet path in onActivityResult once the new wallet address is saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaskedWalletMailingAddressAdded(@NonNull MaskedWalletMailingAddress event) {
        FragmentManager fm = getSupportFragmentManager();
        // The summary's address list is replaced by the single wallet address, which is selected
        // and submitted with the payment details.
        paymentSummary.getShippingAddresses().clear();
        paymentSummary.getShippingAddresses().add(event.getAddress());
        paymentInputDetails.setMailingAddress(event.getAddress());
        serviceManager.submitPaymentDetails(invoiceId, lotId, paymentInputDetails);
        ProgressDialogFragment.withMessageResId(R.string.submitting_payment).setProgressCancelable(false).createAndShow(fm, ProgressDialogFragment.TAG);
    }

    /**
     * Replaces the summary's addresses with the list received and selects its default address
     * before submitting the payment details.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailingAddressAdded(@NonNull List<MailingAddress> addresses) {
        FragmentManager fm = getSupportFragmentManager();
        paymentSummary.getShippingAddresses().clear();
        paymentSummary.getShippingAddresses().addAll(addresses);
        paymentInputDetails.setMailingAddress(paymentSummary.getDefaultShippingAddress());
        serviceManager.submitPaymentDetails(invoiceId, lotId, paymentInputDetails);
        ProgressDialogFragment.withMessageResId(R.string.submitting_payment).setProgressCancelable(false).createAndShow(fm, ProgressDialogFragment.TAG);
    }

    /**
     * Braintree delivers the ready-to-pay answer as an Object; it is cast to Boolean and passed
     * on.
     */
    @Override
    public void onResponse(Object readyToPay) {
        setAndroidPayReady((Boolean)readyToPay);
    }

    /**
     * Only an invoice fetch result is acted on here; it refreshes the invoice state through the
     * base class.
     */
    @Override
    public void onServiceResponseSuccess(UUID requestId, String requestName, Parcelable response) {
        switch(requestName) {
            case "get_invoices":
                refreshInvoices();
                break;
        }
    }

    /**
     * The response is always cast to ErrorResponse. After the request-specific tracking, the
     * progress dialog is dismissed, and then either the base class or an alert dialog reports the
     * error.
     */
    @Override
    public void onServiceResponseError(UUID requestId, String requestName, Parcelable response) {
        ErrorResponse errorResponse = (ErrorResponse) response;

        switch(requestName) {
            case "get_payment_summary":
                // An entry failure is tracked only when no summary has ever loaded; errors on
                // later refreshes are only logged.
                if (paymentSummary == null) {
                    THAnalytics.INSTANCE.track(UserEventBuilder.create("user_enter_payflow_th_error")
                            .withProperty("is_network_error", errorResponse.isNetworkError())
                            .withProperty("error_code", errorResponse.getHttpStatus())
                            .withProperty("invoice_id", invoiceId.toString())
                            .withProperty("source", payflowSource)
                            .build());
                }
                THInsightsManager.INSTANCE.logError("Payment fetch error: " + errorResponse.getError());
                THInsightsManager.INSTANCE.logError("Shipping error: " + errorResponse.getError());
                THInsightsManager.INSTANCE.logError("Summary fetch error: " + errorResponse.getError());
                THInsightsManager.INSTANCE.logError("Methods error: " + errorResponse.getError());
                THInsightsManager.INSTANCE.logError("Cart error: " + errorResponse.getError());
                THInsightsManager.INSTANCE.logMessage("Lot id: " + lotId);
                break;
            case "post_execute_payment":
                AnalyticsUtil.logException(new RuntimeException(String.format(Locale.US,
                        "Payment failed Error code - %d + Error Message - %s", errorResponse.getHttpStatus(),
                        errorResponse.getError())));
                UserEventBuilder builder = maskedWallet != null ? UserEventBuilder.create("user_pay_with_android_pay_th_error") :
                                                   paymentMethodNonce != null ? UserEventBuilder.create("user_pay_with_paypal_th_error") :
                                                           UserEventBuilder.create("user_pay_with_cc_th_error");
                THAnalytics.INSTANCE.track(builder.withLotId(paymentSummary.getLotId())
                                                  .withProperty("error_code", errorResponse.getHttpStatus())
                                                  .withProperty("invoice_id", paymentSummary.getInvoiceId())
                                                  .withProperty("is_network_error", errorResponse.isNetworkError())
                                                  .build());
                THInsightsManager.INSTANCE.logError("Payment execute error: " + errorResponse.getError());
                break;
            case "post_payment_methods":
                AnalyticsUtil.logException(new RuntimeException(String.format(Locale.US, "Adding payment method failed Error code - %d + Error Message - %s",
                        errorResponse.getHttpStatus(), errorResponse.getError())));
                showError(errorResponse.getMessage());
        }

        // Runs for every request name, so a failed submission never leaves the non-cancelable
        // progress dialog on screen.
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);

        // Network errors and errors without a message go to the base class handler; a server
        // message is shown in an alert whose dismissal leads to onErrorDialogDismissed.
        if (errorResponse.isNetworkError() || TextUtils.isEmpty(errorResponse.getError())) {
            super.onServiceResponseError(requestId, requestName, response);
        } else {
            AlertDialogFragment.newBuilder(getString(R.string.error), errorResponse.getError())
                    .setPositiveTextResId(R.string.ok)
                    .show(getSupportFragmentManager(), AlertDialogFragment.ARG_PREFIX)
                    .setOnDismissListener(dialogInterface -> onErrorDialogDismissed(dialogInterface));
        }
    }

    /**
     * After the alert closes, the summary is fetched again if it never loaded; otherwise the step
     * is recomputed, which reopens the method dialog when the step is 1.
     */
    private void onErrorDialogDismissed(DialogInterface dialogInterface) {
        if (paymentSummary == null) {
            serviceManager.requestPaymentSummary(invoiceId, lotId);
        } else {
            updateCurrentStep();
        }
    }

    /**
     * Expects paymentSummary to be non-null. Example: with variations [A, B] and discount id -1
     * the step is 0. With no variations, no prompt, one stored method and no addresses, it is 2.
     */
    public void updateCurrentStep() {
        int previousStep = currentStep;
        // Step 0 applies when variations are null, or when there are none but a prompt exists that
        // has no answer yet. The next branch moves past step 0 when there is a prompt, there are
        // no variations, or a variation is chosen.
        if (paymentSummary.getVariations() == null ||
                (paymentSummary.getVariations().isEmpty() && paymentSummary.getPrompt() != null && TextUtils.isEmpty(paymentInputDetails.getNote()))) {
            currentStep = 0;
        } else if (paymentSummary.getPrompt() != null ||
                paymentSummary.getVariations() == null ||
                paymentSummary.getVariations().isEmpty() ||
                paymentInputDetails.getDiscountId() != -1) {
            // If no payment methods, move to payment methods step.
            if (maskedWallet != null || paymentDeferred || (paymentSummary.getPaymentMethods() != null && !paymentSummary.getPaymentMethods().isEmpty())) {
                // If no addresses, move to addresses step.
                if (paymentSummary.getShippingAddresses() == null || paymentSummary.getShippingAddresses().isEmpty()) {
                    // A payment method is settled but there is nowhere to ship, so the address
                    // activity is next.
                    currentStep = 2;
                } else {
                    // Method and address are both present, so the submit screen is shown.
                    currentStep = 3;
                }
            } else {
                // No wallet, no PayPal choice and no stored methods, so the user must pick a
                // method.
                currentStep = 1;
            }
        } else {
            // Variations exist, there is no prompt, and none has been chosen yet.
            currentStep = 0;
        }

        // Step 1 is shown again on every call, reopening the method dialog; any other step is
        // redisplayed only when it changes.
        if (currentStep == 1 || currentStep != previousStep) {
            showCurrentStep();
        }
    }

    /**
     * Unlike updateCurrentStep, this always redisplays the given step, even when it is unchanged.
     */
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        showCurrentStep();
    }

    /**
     * Summary ids are preferred once loaded. buy_now is true only when a loaded summary has a lot
     * id above 0, so before the summary arrives it is false.
     */
    private Map<String, Object> buildAnalyticsParams() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("invoice_id", paymentSummary != null ? paymentSummary.getInvoiceId() : invoiceId);
        params.put("lot_id", paymentSummary != null ? paymentSummary.getLotId() : lotId);
        params.put("buy_now", paymentSummary != null && paymentSummary.getLotId() > 0);
        params.put("source", viewSource);
        return params;
    }

    public void showError(@Nullable String error) {
    }

    public PaymentInputDetails getPaymentInputDetails() {
        return paymentInputDetails;
    }

    public boolean isAndroidPayReady() {
        return androidPayReady;
    }

    public MaskedWallet getMaskedWallet() {
        return maskedWallet;
    }

    public BraintreeFragment getBraintreeFragment() {
        return braintreeFragment;
    }

    /**
     * Clearing the wallet makes later analytics stop counting the payment as Android Pay and stops
     * onPaymentSummary from showing the Android Pay button.
     */
    public void clearMaskedWallet() {
        maskedWallet = null;
    }

    /**
     * Displays the screen for currentStep. Callers reach it from network, event-bus and result
     * callbacks, so transactions use commitAllowingStateLoss, which does not throw after the state
     * has been saved.
     */
    private void showCurrentStep() {
        FragmentManager fm = getSupportFragmentManager();
        // The loading indicator is hidden as soon as any step is known, even if the activity is
        // finishing and nothing else is shown.
        if (currentStep != -1) {
            progressBar.setVisibility(View.GONE);
        }

        // No fragment work is done on an activity that is finishing or has a destroyed fragment
        // manager.
        if (isFinishing() || fm == null || fm.isDestroyed()) {
            return;
        }

        switch (currentStep) {
            case 0:
                Timber.d("Showing Seller Question");
                FragmentTransaction transaction = fm.beginTransaction();
                // With variations the variation picker is shown, otherwise the question screen;
                // both use the same tag.
                if (paymentSummary.getVariations() != null && paymentSummary.getVariations().size() > 0) {
                    transaction.replace(R.id.main_frame,
                                        SelectVariationFragment.newInstance(paymentSummary, paymentInputDetails.getDiscountId(), paymentInputDetails.getVariationName()),
                                        AnswerSellerQuestionFragment.class.getName()).commitAllowingStateLoss();
                } else {
                    transaction.replace(R.id.main_frame,
                                        AnswerSellerQuestionFragment.newInstance(paymentSummary, paymentInputDetails.getNote()),
                                        AnswerSellerQuestionFragment.class.getName()).commitAllowingStateLoss();
                }
                break;
            // Shows the method dialog. PayPal is offered only if the summary supports it and
            // Android Pay only if it is ready; the choice comes back through
            // onPaymentMethodSelected or onPaypalSelected.
            case 1:
                PaymentsUtil.showPaymentMethodDialog(fm, new SelectPaymentMethodDialog.Builder()
                        .setShowPaypal(paymentSummary.supportsPaypal())
                        .setAndroidPayReady(isAndroidPayReady())
                        .setPaymentSummary(paymentSummary), this);
                break;
            // The result comes back in onActivityResult under request code 170.
            case 2:
                Timber.d("Showing Get Mailing Address");
                startActivityForResult(ManageAddressesActivity.createIntent(this, true, paymentSummary), 170);
                break;
            case 3:
                Timber.d("Showing Submit Payment");
                // An existing submit screen is refreshed in place rather than replaced by a new
                // instance.
                submitPaymentFragment = (SubmitPaymentFragment) fm.findFragmentByTag(SubmitPaymentFragment.CLASS_NAME);
                if (submitPaymentFragment != null) {
                    submitPaymentFragment.updatePaymentSummary(paymentSummary, maskedWallet, paymentDeferred);
                } else {
                    submitPaymentFragment = SubmitPaymentFragment.newInstance(invoiceId, lotId, paymentSummary, maskedWallet, paymentDeferred);
                }
                transaction = fm.beginTransaction();
                transaction.replace(R.id.main_frame, submitPaymentFragment, SubmitPaymentFragment.CLASS_NAME);
                // A back-stack entry is added only when a first screen exists (a prompt or
                // variations), so Back returns there and onBackStackChanged resets the step.
                // Otherwise Back leaves the activity.
                if (!TextUtils.isEmpty(paymentSummary.getPrompt()) ||
                        (paymentSummary.getVariations() != null && !paymentSummary.getVariations().isEmpty())) {
                    transaction.addToBackStack(SubmitPaymentFragment.CLASS_NAME);
                }
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * A disconnected or missing client is fetched again and this method retried through
     * onGoogleClientReady. A client that is still connecting counts as usable.
     */
    public void requestPaymentMethod() {
        if (googleApiClient == null || (!googleApiClient.isConnected() && !googleApiClient.isConnecting())) {
            braintreeFragment.getGoogleApiClient(client -> onGoogleClientReady(client));
        } else {
            // Braintree supplies the tokenization parameters, which go into the masked wallet
            // request.
            AndroidPay.getTokenizationParameters(braintreeFragment, (paymentMethodTokenizationParameters, requestCode) -> {
                // once we get these parameters fill in a MaskedWalletRequest
                requestMaskedWallet(paymentMethodTokenizationParameters, requestCode);
            });
        }
    }

    /**
     * Stores the new client and retries, so requestPaymentMethod runs its else branch this time
     * unless the client is disconnected and not connecting.
     */
    private void onGoogleClientReady(final GoogleApiClient apiClient) {
        googleApiClient = apiClient;
        requestPaymentMethod();
    }

    /**
     * The collection passed as requestCode is given to addAllowedCardNetworks. A shipping address
     * is required because onActivityResult reads the buyer's shipping address from the wallet.
     */
    private void requestMaskedWallet(PaymentMethodTokenizationParameters parameters,
                                     Collection<Integer> requestCode) {
        final MaskedWalletRequest request = MaskedWalletRequest.newBuilder()
                .setEstimatedTotalPrice(paymentSummary.getTotalAmountText())
                .setMerchantName(getString(R.string.android_pay_currency))
                .setPaymentMethodTokenizationParameters(parameters)
                .setCurrencyCode(paymentSummary.getCurrencyCode())
                .addAllowedCardNetworks(requestCode)
                .setCart(paymentSummary.buildCart())
                .setShippingAddressRequired(true)
                .build();

        Timber.d("Starting MASKED wallet request");
        // The result arrives in onActivityResult under request code 181.
        Wallet.Payments.loadMaskedWallet(googleApiClient, request, 181);
    }

    /**
     * Needs maskedWallet from the 181 result, because its transaction ids tie this full wallet
     * request to that masked wallet. The client is re-fetched the same way as in
     * requestPaymentMethod.
     */
    public void requestFullWallet() {
        if (googleApiClient == null || (!googleApiClient.isConnected() && !googleApiClient.isConnecting())) {
            braintreeFragment.getGoogleApiClient(client -> onFullWalletClientReady(client));
        } else {
            FullWalletRequest request = FullWalletRequest.newBuilder()
                    .setGoogleTransactionId(maskedWallet.getGoogleTransactionId())
                    .setMerchantTransactionId(maskedWallet.getMerchantTransactionId())
                    .setCart(paymentSummary.buildCart())
                    .build();

            Timber.d("Starting FULL wallet request");
            // The result arrives in onActivityResult under request code 180, where the full wallet
            // is tokenized.
            Wallet.Payments.loadFullWallet(googleApiClient, request, 180);
        }

    }

    /**
     * Stores the client and retries the full wallet request.
     */
    private void onFullWalletClientReady(final GoogleApiClient apiClient) {
        googleApiClient = apiClient;
        requestFullWallet();
    }

    /**
     * Returns classId. The lifecycle overrides compare this result with the field and skip the
     * Embrace hooks when they differ.
     */
    public long $_getClassId() {
        return classId;
    }

    /**
     * When the ids match, the Embrace pre-create hook runs before setupActivity, which performs
     * super.onCreate and the activity setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if ($_getClassId() != classId) {
            setupActivity(savedInstanceState);
            return;
        }
        Activity._preOnCreate(this, savedInstanceState);
        setupActivity(savedInstanceState);
    }

    /**
     * Tears down listeners first, then runs the Embrace post-destroy hook when the ids match.
     */
    @Override
    public void onDestroy() {
        if ($_getClassId() != classId) {
            teardown();
            return;
        }
        teardown();
        Activity._postOnDestroy(this);
    }

    /**
     * Runs resumeSetup, then the Embrace post-resume hook when the ids match.
     */
    @Override
    public void onResume() {
        if ($_getClassId() != classId) {
            resumeSetup();
            return;
        }
        resumeSetup();
        Activity._postOnResume(this);
    }

    /**
     * When the ids match, the Embrace pre-start hook runs before super.onStart.
     */
    @Override
    public void onStart() {
        if ($_getClassId() != classId) {
            super.onStart();
            return;
        }
        Activity._preOnStart(this);
        super.onStart();
    }

    /**
     * When the ids match, the Embrace post-stop hook runs after super.onStop.
     */
    @Override
    public void onStop() {
        if ($_getClassId() != classId) {
            super.onStop();
            return;
        }
        super.onStop();
        Activity._postOnStop(this);
    }

}
