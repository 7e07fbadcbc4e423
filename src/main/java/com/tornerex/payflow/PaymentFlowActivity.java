/*
 * Runs a checkout for one invoice in steps: a seller question or variation choice, then a payment
 * method, then a mailing address, then payment submission, each shown as a fragment, dialog or
 * child activity. onPaymentSummary takes in a payment summary, fills the shared
 * PaymentInputDetails from it and calls updateCurrentStep, which picks the step and shows it
 * through showCurrentStep. Broadcast receivers, Braintree listeners, activity results and
 * main-thread subscriber methods all write to the same fields (paymentSummary, inputDetails,
 * maskedWallet, currentStep) and then run that step choice again. A wallet payment goes through a
 * masked wallet request (code 181) and then a full wallet request (code 180).
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.braintreepayments.api.AndroidPay;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.Wallet;
import com.tornerex.R;
import com.tornerex.activities.BaseActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.models.User;
import com.tornerex.payflow.model.CompletedPaymentSummary;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.MaskedWalletMailingAddress;
import com.tornerex.payflow.model.PaymentInputDetails;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.receivers.PaymentNoteEnteredReceiver;
import com.tornerex.receivers.VariationSelectedReceiver;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentFlowActivity extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener, BraintreeResponseListener<Boolean>,
        SelectPaymentMethodDialog.OnPaymentMethodDialogComplete {
    private static final String CLASS_NAME = PaymentFlowActivity.class.getName();
    /**
     * Both extra keys are prefixed with the class name; createIntent writes them and onCreate
     * reads the invoice back.
     */
    private static final String EXTRA_SOURCE = CLASS_NAME + ".extra.source";
    private static final String EXTRA_INVOICE = CLASS_NAME + ".extra.invoice";

    ProgressBar progressBar;
    FrameLayout mainFrame;

    Invoice invoice;
    BraintreeFragment braintreeFragment;
    PaymentSummary paymentSummary;
    GoogleApiClient googleApiClient;

    private SubmitPaymentFragment submitPaymentFragment;
    private MaskedWallet maskedWallet;
    /**
     * -1 means no step has been chosen yet; showCurrentStep keeps the progress bar visible while
     * it stays -1, and onCreate restores -1 when the saved bundle has no value.
     */
    private int currentStep = -1;
    /**
     * When true, updateCurrentStep skips step 1 even if the summary lists no payment methods, so
     * the user can reach the submit step to add one.
     */
    private boolean addingNewPaymentMethod = false;
    /**
     * Set by a(Boolean) and cleared by handleAndroidPayError; isAndroidPayEnabled also needs the
     * asset variant flag.
     */
    private boolean androidPayReady;
    /**
     * Replaced wholesale from the saved bundle in onCreate, so anything holding the old instance
     * from before recreation no longer sees updates.
     */
    PaymentInputDetails inputDetails = new PaymentInputDetails();

    /**
     * Registered in onResume and unregistered in onPause, so a variation choice only moves the
     * flow while the activity is in the foreground.
     */
    private VariationSelectedReceiver variationReceiver = new VariationSelectedReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AnalyticsUtil.log("PAYFLOW - Variation have been selected");
            AnalyticsUtil.trackVariationResult("Success");
            // Stores the invoice and auction ids from the broadcast; a non-(-1) auction id is what
            // lets updateCurrentStep leave the variation step.
            inputDetails.setInvoiceId(getInvoiceId(intent));
            inputDetails.setAuctionId(getAuctionId(intent));
            updateCurrentStep();
        }
    };

    private PaymentNoteEnteredReceiver noteReceiver = new PaymentNoteEnteredReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            AnalyticsUtil.trackSellerQuestionResult("Success");
            AnalyticsUtil.log("PAYFLOW - Question have been answered");
            // The answered note goes into the payment id, and a non-empty payment id is what lets
            // updateCurrentStep leave the seller question step.
            inputDetails.setPaymentId(getPaymentNote(intent));
            updateCurrentStep();
        }
    };

    private PaymentMethodNonceCreatedListener nonceListener = new PaymentMethodNonceCreatedListener() {
        @Override
        public void a(PaymentMethodNonce paymentMethodNonce) {
            AnalyticsUtil.log("PAYFLOW - Payment Method Nonce Created! Type: " + paymentMethodNonce.a());
            AnalyticsUtil.trackPaymentMethodAdded(invoice.getId());
            // The nonce's d() value is stored as the promo code before the details are sent with
            // the current summary.
            inputDetails.setPromoCode(paymentMethodNonce.d());
            restServiceManager.addPaymentMethod(paymentSummary, inputDetails);
            // The dialog cannot be cancelled; onPaymentSummary (when there is no masked wallet) or
            // onRequestFailure dismisses it.
            ProgressDialogFragment.builderWithResId(R.string.proccessing_your_payment)
                    .setCancelable(false)
                    .show(getSupportFragmentManager(), ProgressDialogFragment.className);
        }
    };

    private BraintreeErrorListener errorListener = new BraintreeErrorListener() {
        @Override
        public void a(Exception exception) {
            // Dismisses any progress dialog left by the nonce or address flows before showing a
            // snackbar over the main frame.
            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.className);
            Snackbar.make(mainFrame, R.string.an_error_occurred, 0).show();
            AnalyticsUtil.logException(exception);
        }
    };

    /**
     * Returns null instead of throwing when context or invoice is null or source is empty, so
     * callers must check the result before starting it; the bad input is only logged.
     */
    public static Intent createIntent(Context context, Invoice invoice, String source) {
        Intent intent = null;
        if (context != null && invoice != null && !TextUtils.isEmpty(source)) {
            AnalyticsUtil.log("PAYFLOW - Starting flow for invoice #" + invoice + " from " + source);
            AnalyticsUtil.trackPaymentFlowSource(source);
            intent = new Intent(context, PaymentFlowActivity.class);
            intent.putExtra(EXTRA_INVOICE, invoice);
            intent.putExtra(EXTRA_SOURCE, source);
        } else {
            AnalyticsUtil.logException(new IllegalArgumentException("context || invoice || source is null"));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_payment_flow);
        ButterKnife.a(this);

        if (savedInstanceState == null) {
            // A fresh start requires the intent extras that createIntent writes; without them
            // getExtras() gives nothing to read the invoice from.
            invoice = getIntent().getExtras().getParcelable(EXTRA_INVOICE);
        } else {
            // The keys read here match the ones written in onSaveInstanceState.
            invoice = savedInstanceState.getParcelable("invoice");
            currentStep = savedInstanceState.getInt("current_step", -1);
            paymentSummary = savedInstanceState.getParcelable("payment_summary");
            inputDetails = savedInstanceState.getParcelable("payment_input_details");
            maskedWallet = savedInstanceState.getParcelable("masked_wallet");
            // The restored state already has a step, so the progress bar is hidden without waiting
            // for showCurrentStep.
            progressBar.setVisibility(View.GONE);
            AnalyticsUtil.log("PAYFLOW - Activity restored from previous state. State: " + currentStep);
        }

        // The invoice must be non-null on both paths for the title to be set.
        setTitle(invoice.getTitle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("payment_input_details", inputDetails);
        outState.putParcelable("payment_summary", paymentSummary);
        outState.putInt("current_step", currentStep);
        outState.putParcelable("invoice", invoice);
        outState.putParcelable("masked_wallet", maskedWallet);
        // The flow's own fields are put into outState before the base class call, using the same
        // keys onCreate reads back.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resetInvoiceCount();
        PaymentNoteEnteredReceiver.register(this, noteReceiver);
        VariationSelectedReceiver.register(this, variationReceiver);
        // A Braintree fragment that already exists under this tag, for example after recreation,
        // is reused rather than created again.
        braintreeFragment = (BraintreeFragment) getFragmentManager()
                .findFragmentByTag("com.braintreepayments.api.BraintreeFragment");
        if (braintreeFragment == null) {
            try {
                // Creating a new fragment may throw InvalidArgumentException, handled below by
                // logging and still requesting the summary if none is held.
                braintreeFragment = BraintreeFragment.a(this, TornerexApplication.getAirshipKey());
                braintreeFragment.a(new BraintreeResponseListener<GoogleApiClient>() {
                    @Override
                    public void a(GoogleApiClient googleApiClient) {
                        PaymentFlowActivity.this.googleApiClient = googleApiClient;
                        AndroidPay.a(braintreeFragment, PaymentFlowActivity.this);
                    }
                });
                braintreeFragment.a(nonceListener);
                braintreeFragment.a(errorListener);
            } catch (InvalidArgumentException e) {
                AnalyticsUtil.logException(e);
                if (paymentSummary == null) {
                    restServiceManager.requestPaymentSummary(invoice);
                }
            }
        } else {
            // On the reuse path the same two listeners are passed again, and the summary is
            // requested here directly because the client callback above is not set up.
            braintreeFragment.a(nonceListener);
            braintreeFragment.a(errorListener);
            if (paymentSummary == null) {
                restServiceManager.requestPaymentSummary(invoice);
            }
        }

        getSupportFragmentManager().a(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PaymentNoteEnteredReceiver.unregister(this, noteReceiver);
        VariationSelectedReceiver.unregister(this, variationReceiver);
    }

    @Override
    protected void onDestroy() {
        // The same listener objects given in onResume are passed to b before the activity goes
        // away.
        if (braintreeFragment != null) {
            braintreeFragment.b(nonceListener);
            braintreeFragment.b(errorListener);
        }
        getSupportFragmentManager().b(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.a(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Request codes 170, 181 and 180 match the ones used with the address screen, the masked
        // wallet request and the full wallet request.
        switch (requestCode) {
            case 170: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        AnalyticsUtil.log("PAYFLOW - Mailing Address created");
                        // The chosen entry comes from the returned list at the returned index,
                        // which defaults to 0 when the index extra is missing.
                        List<MailingAddress> addresses = data.getParcelableArrayListExtra("com.tornerex.mailing_ddresses");
                        int selectedIndex = data.getIntExtra("com.tornerex.mailing_ddress_selection_index", 0);
                        inputDetails.setShippingAddress(addresses.get(selectedIndex));
                        // After the summary update is requested, the uncancellable progress dialog
                        // stays up until the updated summary or a failure arrives.
                        restServiceManager.updatePaymentSummary(invoice, inputDetails);
                        ProgressDialogFragment.builderWithResId(R.string.proccessing_your_payment)
                                .setCancelable(false)
                                .show(fragmentManager, ProgressDialogFragment.className);
                        break;
                    default:
                        // If fragments are present (the manager's f() list is non-empty), backing
                        // out of the address screen only runs onBackStackChanged; with nothing
                        // behind it the flow cannot continue and the activity finishes.
                        if (fragmentManager.f() != null && !fragmentManager.f().isEmpty()) {
                            AnalyticsUtil.log("PAYFLOW - Mailing Address creation cancelled");
                            onBackStackChanged();
                        } else {
                            AnalyticsUtil.log("PAYFLOW - Mailing Address creation cancelled, finishing...");
                            finish();
                        }
                        break;
                }
                break;
            }
            case 181: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                        // Equality with the summary's existing addresses decides whether this
                        // address must be posted first or can be used directly.
                        MailingAddress billingAddress = MailingAddress.fromUserAddress(maskedWallet.f());
                        List<MailingAddress> addresses = paymentSummary.getMailingAddresses();
                        if (!addresses.contains(billingAddress)) {
                            // A new address is posted together with the wallet;
                            // onMaskedWalletMailingAddressAdded then updates the summary, and
                            // because maskedWallet stays set, the next onPaymentSummary asks for
                            // the full wallet.
                            restServiceManager.addMaskedWalletMailingAddress(
                                    new MaskedWalletMailingAddress(maskedWallet, billingAddress));
                            ProgressDialogFragment.builderWithResId(R.string.proccessing_your_payment)
                                    .setCancelable(false)
                                    .show(fragmentManager, ProgressDialogFragment.className);
                        } else {
                            // With a known address, the chosen payment method is cleared so
                            // onPaymentSummary refills it from the summary, and since maskedWallet
                            // is now set that call also starts the full wallet request.
                            int index = addresses.indexOf(billingAddress);
                            inputDetails.setShippingAddress(addresses.get(index));
                            inputDetails.setPaymentMethod(null);
                            addingNewPaymentMethod = false;
                            onPaymentSummary(paymentSummary);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        AnalyticsUtil.log("PAYFLOW - Masked Wallet Request cancelled.");
                        break;
                    default:
                        handleAndroidPayError(data);
                        break;
                }
                break;
            }
            case 180: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        FullWallet fullWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
                        // The full wallet is passed with the Braintree fragment; a failure there
                        // reaches errorListener.
                        AndroidPay.a(braintreeFragment, fullWallet);
                        break;
                    case Activity.RESULT_CANCELED:
                        AnalyticsUtil.log("PAYFLOW - Full Wallet Request cancelled.");
                        break;
                    default:
                        handleAndroidPayError(data);
                        break;
                }
                break;
            }
        }
    }

    private void handleAndroidPayError(Intent data) {
        // An error code of -1 means the result carried none; only a real code turns Android Pay
        // off, which makes later payment method dialogs show it as unavailable.
        int errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
        if (errorCode != -1) {
            androidPayReady = false;
            AnalyticsUtil.logException(new RuntimeException("Android Pay request failed. Error: " + errorCode));
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        // Choosing a regular method drops any masked wallet, so onPaymentSummary dismisses the
        // progress dialog instead of requesting a full wallet, and onPaymentCompleted records that
        // Android Pay was not used.
        maskedWallet = null;
        addingNewPaymentMethod = false;
        inputDetails.setPaymentMethod(paymentMethod);
        List<PaymentMethod> paymentMethods = paymentSummary.getPaymentMethods();
        // Adding the method to the summary's list if it is missing makes the list non-empty, so
        // updateCurrentStep moves past step 1; for example, an empty list plus one chosen card
        // becomes one entry and leads to step 2 or 3.
        if (!paymentMethods.contains(paymentMethod)) {
            paymentMethods.add(paymentMethod);
        }
        onPaymentSummary(paymentSummary);
    }

    @Override
    public void a(Boolean isReady) {
        androidPayReady = isReady;
        if (paymentSummary == null) {
            this.restServiceManager.requestPaymentSummary(invoice);
        }
    }

    @Override
    public void updateUnpaidInvoicesCount() {
        // Clears the method and wallet and sets addingNewPaymentMethod, so with an empty method
        // list updateCurrentStep chooses step 2 or 3 instead of step 1 and passes the flag on to
        // the submit fragment.
        inputDetails.setPaymentMethod(null);
        addingNewPaymentMethod = true;
        maskedWallet = null;
        updateCurrentStep();
    }

    @Override
    public void onBackStackChanged() {
        // Resets the step to 0 without showing anything once the manager's e() count is 0 and a
        // variation or note has already been given; the next updateCurrentStep then sees a change
        // from 0 and shows its step again, for example 3 back to the submit fragment.
        if (getSupportFragmentManager().e() == 0 && (inputDetails.getAuctionId() != -1
                || !TextUtils.isEmpty(inputDetails.getPaymentId()))) {
            currentStep = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentSummary(PaymentSummary paymentSummary) {
        AnalyticsUtil.log("PAYFLOW - Payment summary updated");
        // The field is replaced first, so a full wallet asked for here is built from this summary.
        // With a masked wallet, the progress dialog stays up while the full wallet is fetched.
        this.paymentSummary = paymentSummary;
        if (maskedWallet != null) {
            requestFullWallet();
        } else {
            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.className);
        }
        // Lot and invoice ids are always taken from the new summary, while the payment method and
        // shipping address are filled only when still unset, so choices already made survive later
        // updates.
        inputDetails.setLotId(this.paymentSummary.getLotId());
        inputDetails.setInvoiceId(this.paymentSummary.getInvoiceId());
        if (inputDetails.getPaymentMethod() == null) {
            inputDetails.setPaymentMethod(this.paymentSummary.findSelectedPaymentMethod());
        }

        if (inputDetails.getShippingAddress() == null) {
            inputDetails.setShippingAddress(this.paymentSummary.findDefaultShippingAddress());
        }
        // When the step is 3 both before and after, showCurrentStep is not called, and this direct
        // update is what refreshes the existing submit fragment.
        updateCurrentStep();
        if (submitPaymentFragment != null) {
            submitPaymentFragment.updateSummary(this.paymentSummary, maskedWallet,
                    addingNewPaymentMethod);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentCompleted(CompletedPaymentSummary completedPaymentSummary) {
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.className);
        AnalyticsUtil.log("PAYFLOW - Payment execute succeeded");
        AnalyticsUtil.trackPaymentExecuteResult("Success");
        AnalyticsUtil.trackPaymentExecuted(true, "v2");
        // Whether Android Pay was used is judged only by a masked wallet still being held when
        // payment completes.
        SharedPreferencesUtil.setUsedAndroidPay(maskedWallet != null);
        // The invoice list is refreshed before the payment URL opens in a web view and this
        // activity finishes.
        getRestServiceManager().requestInvoices();
        startActivity(WebViewActivity.createIntent(this, completedPaymentSummary.getPaymentUrl(),
                getString(R.string.invoice)));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaskedWalletMailingAddressAdded(MaskedWalletMailingAddress mailingAddress) {
        AnalyticsUtil.trackMailingAddressResult("Success");
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(TextUtils.isEmpty(User.getUser().getFirstLotPaidAt())) {
            AnalyticsUtil.trackFirstMailingAddressAdded();
        }
        // The summary's address list is replaced by just this one address, which also becomes the
        // shipping address sent in the update.
        paymentSummary.getMailingAddresses().clear();
        paymentSummary.getMailingAddresses().add(mailingAddress.getAddress());
        inputDetails.setShippingAddress(mailingAddress.getAddress());
        restServiceManager.updatePaymentSummary(invoice, inputDetails);

        ProgressDialogFragment.builderWithResId(R.string.proccessing_your_payment)
                .setCancelable(false)
                .show(fragmentManager, ProgressDialogFragment.className);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailingAddressAdded(List<MailingAddress> addresses) {
        AnalyticsUtil.trackMailingAddressResult("Success");
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(TextUtils.isEmpty(User.getUser().getFirstLotPaidAt())) {
            AnalyticsUtil.trackFirstMailingAddressAdded();
        }
        // The whole address list is replaced by the returned addresses, and the shipping address
        // becomes the summary's default rather than the last one added.
        paymentSummary.getMailingAddresses().clear();
        paymentSummary.getMailingAddresses().addAll(addresses);
        inputDetails.setShippingAddress(paymentSummary.findDefaultShippingAddress());
        restServiceManager.updatePaymentSummary(invoice, inputDetails);

        ProgressDialogFragment.builderWithResId(R.string.proccessing_your_payment)
                .setCancelable(false)
                .show(fragmentManager, ProgressDialogFragment.className);
    }

    @Override
    public void onRequestSuccess(UUID requestId, String tag, Parcelable result) {
        // Only the invoices tag is handled; other successes are ignored here.
        switch (tag) {
            case "get_invoices":
                resetInvoiceCount();
                break;
        }
    }

    @Override
    public void onRequestFailure(UUID requestId, String tag, Parcelable error) {
        // Every failure is cast to ErrorResponse, so any other Parcelable here would throw
        // ClassCastException.
        ErrorResponse errorResponse = (ErrorResponse) error;
        switch (tag) {
            case "post_execute_payment":
                AnalyticsUtil.logException(new RuntimeException(String.format("Payment failed Error code - %d + Error Message - %s",
                        errorResponse.getCode(), errorResponse.getMessage())));
                AnalyticsUtil.trackPaymentExecuted(false, "v2");
                break;
            case "post_payment_methods":
                AnalyticsUtil.logException(new RuntimeException(String.format("Adding payment method failed Error code - %d + Error Message - %s",
                        errorResponse.getCode(), errorResponse.getMessage())));
                AnalyticsUtil.trackEvent("payment_method_created_fail", "v2");
                break;
        }
        // The progress dialog is dismissed for every failure tag, not only the two logged above.
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.className);
        // Global errors and errors without a message go to the base handler; others show the
        // message, and dismissing the alert runs updateCurrentStep again, which re-shows the
        // payment method dialog whenever step 1 is chosen.
        if (errorResponse.isGlobalError() || TextUtils.isEmpty(errorResponse.getMessage())) {
            super.onErrorResponse(errorResponse);
        } else {
            AlertDialogFragment
                    .builderWithText(getString(R.string.error), errorResponse.getMessage())
                    .setPositiveButton(R.string.ok)
                    .show(getSupportFragmentManager(), AlertDialogFragment.CLASS_NAME)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateCurrentStep();
                        }
                    });
        }
    }

    // Steps: 0 seller question or variation, 1 payment method, 2 mailing address, 3 submit payment.
    public void updateCurrentStep() {
        // The checks run in order and the first match wins. Null variations give step 0; an empty
        // variation list with a seller question and no payment id also gives 0; variations with no
        // seller question and auction id -1 give 0. When a seller question and variations both
        // exist, neither step 0 branch applies. Next, no wallet, no new method being added and no
        // payment methods give 1; no mailing addresses give 2; otherwise 3. Example: one payment
        // method and an empty address list give 2.
        int lastStep = currentStep;
        if (paymentSummary.getVariations() == null || (paymentSummary.getVariations().isEmpty()
                && paymentSummary.getSellerQuestion() != null
                && TextUtils.isEmpty(inputDetails.getPaymentId()))) {
            currentStep = 0;
        } else if ((paymentSummary.getSellerQuestion() == null && paymentSummary.getVariations() != null
                && !paymentSummary.getVariations().isEmpty() && inputDetails.getAuctionId() == -1)) {
            //needs to select variation
            currentStep = 0;
        } else if (maskedWallet == null && !addingNewPaymentMethod
                && (paymentSummary.getPaymentMethods() == null || paymentSummary.getPaymentMethods().isEmpty())) {
            currentStep = 1;
        } else if (paymentSummary.getMailingAddresses() == null || paymentSummary.getMailingAddresses().isEmpty()) {
            currentStep = 2;
        } else {
            currentStep = 3;
        }

        // A changed step is shown; step 1 is shown even when unchanged, so each call that lands on
        // it opens the payment method dialog again.
        if (currentStep == 1 || currentStep != lastStep) {
            showCurrentStep();
        }
    }

    public void setUnpaidInvoicesCount(int unpaidInvoicesCount) {
        // The given value is stored as the step as it stands and shown at once, without running
        // updateCurrentStep.
        this.currentStep = unpaidInvoicesCount;
        showCurrentStep();
    }

    public PaymentInputDetails getInputDetails() {
        return inputDetails;
    }

    public boolean isAndroidPayEnabled() {
        // True only when a ready response has arrived and no error code has cleared it, and the
        // asset variants also enable Android Pay.
        return androidPayReady && AssetManager.getInstance().getVariants().isAndroidPay();
    }

    public MaskedWallet getMaskedWallet() {
        return maskedWallet;
    }

    public BraintreeFragment getBraintreeFragment() {
        return braintreeFragment;
    }

    public void clearMaskedWallet() {
        // Only clears the wallet; the step is not recomputed until something else calls
        // updateCurrentStep or onPaymentSummary.
        maskedWallet = null;
    }

    private void showCurrentStep() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (currentStep != -1) {
            progressBar.setVisibility(View.GONE);
        }
        // All fragment and activity work is skipped while finishing, without a fragment manager,
        // or when the manager's g() is true; the progress bar may still have been hidden above.
        if (!isFinishing() && fragmentManager != null && !fragmentManager.g()) {
            switch (currentStep) {
                case 0: {
                    AnalyticsUtil.log("PAYFLOW - Showing Seller Question");
                    FragmentTransaction transaction = fragmentManager.a();
                    // Variations take priority over the seller question, and both fragments are
                    // placed under the same tag.
                    if (paymentSummary.getVariations() != null && paymentSummary.getVariations().size() > 0) {
                        transaction.b(R.id.ac_main_frame,
                                SelectVariationFragment.newInstance(paymentSummary,
                                        inputDetails.getAuctionId(), inputDetails.getPaymentUrl()),
                                AnswerSellerQuestionFragment.class.getName()).c();
                    } else {
                        transaction.b(R.id.ac_main_frame,
                                AnswerSellerQuestionFragment.newInstance(paymentSummary,
                                        inputDetails.getPaymentId()),
                                AnswerSellerQuestionFragment.class.getName()).c();
                    }
                    break;
                }
                case 1:
                    // The dialog gets the current Android Pay flag and this activity as the
                    // listener that receives onPaymentMethodSelected.
                    PaymentsUtil.showSelectPaymentMethodDialog(fragmentManager,
                            new SelectPaymentMethodDialog.Builder()
                                    .setCancelable(true)
                                    .setAndroidPayEnabled(isAndroidPayEnabled())
                                    .setPaymentSummary(paymentSummary), this);
                    break;
                case 2: {
                    AnalyticsUtil.log("PAYFLOW - Showing Get Mailing Address");
                    // The address screen starts with an empty list and reports back under code
                    // 170, handled in onActivityResult.
                    startActivityForResult(ManageAddressesActivity.createIntentWithAddresses(this,
                            true,
                            new ArrayList<MailingAddress>(),
                            null),
                            170);
                    break;
                }
                case 3: {
                    AnalyticsUtil.log("PAYFLOW - Showing Submit Payment");
                    // An existing submit fragment found by tag is updated and reused rather than
                    // replaced by a new instance.
                    submitPaymentFragment = (SubmitPaymentFragment)
                            fragmentManager.a(SubmitPaymentFragment.CLASS_NAME);
                    if (submitPaymentFragment != null) {
                        submitPaymentFragment.updateSummary(paymentSummary, maskedWallet,
                                addingNewPaymentMethod);
                    } else {
                        submitPaymentFragment = SubmitPaymentFragment.newInstance(invoice,
                                paymentSummary, maskedWallet, addingNewPaymentMethod);
                    }
                    FragmentTransaction transaction = fragmentManager.a();
                    transaction.b(R.id.ac_main_frame, submitPaymentFragment,
                            SubmitPaymentFragment.CLASS_NAME);

                    // Only when a seller question or variations exist is the transaction's a
                    // called with the class name, so onBackStackChanged only has an earlier step
                    // to return to in that case.
                    if (!TextUtils.isEmpty(paymentSummary.getSellerQuestion())
                            || (paymentSummary.getVariations() != null && !paymentSummary.getVariations().isEmpty())) {
                        transaction.a(SubmitPaymentFragment.CLASS_NAME);
                    }
                    transaction.c();
                    break;
                }
            }
        }
    }

    public void requestTokenizationParameters() {
        // A held client with e() or f() true is used now; otherwise a client is asked for from the
        // Braintree fragment, stored, and this method runs again.
        if (googleApiClient != null && (googleApiClient.e()
                || googleApiClient.f())) {
            AndroidPay.a(braintreeFragment, new TokenizationParametersListener() {
                @Override
                public void a(PaymentMethodTokenizationParameters parameters,
                                                Collection<Integer> allowedCardNetworks) {
                    // The request is built from the summary's estimated total, currency code and
                    // wallet cart plus the allowed card networks, so paymentSummary must be set
                    // when the callback runs.
                    MaskedWalletRequest maskedWalletRequest = MaskedWalletRequest
                            .a()
                            .c(PaymentFlowActivity.this.getString(R.string.call_us))
                            .a(parameters)
                            .b(paymentSummary.getEstimatedTotalPrice())
                            .a(paymentSummary.getCurrencyCode())
                            .a(allowedCardNetworks)
                            .a(paymentSummary.buildWalletCart())
                            .a(true)
                            .a();
                    AnalyticsUtil.log("PAYFLOW - Starting MASKED wallet request");
                    // Code 181 ties this request to the masked wallet branch of onActivityResult.
                    Wallet.b.a(PaymentFlowActivity.this.googleApiClient,
                            maskedWalletRequest,
                            181);
                }
            });
        } else {
            braintreeFragment.a(new BraintreeResponseListener<GoogleApiClient>() {
                @Override
                public void a(GoogleApiClient googleApiClient) {
                    PaymentFlowActivity.this.googleApiClient = googleApiClient;
                    requestTokenizationParameters();
                }
            });
        }
    }

    public void requestFullWallet() {
        // Needs maskedWallet to be set; this runs from onPaymentSummary, which has already
        // replaced paymentSummary, so the cart comes from the newest summary.
        if (googleApiClient != null && (googleApiClient.e()
                || googleApiClient.f())) {
            // Requests the full wallet for the retrieved masked wallet; the result arrives in onActivityResult.
            FullWalletRequest fullWalletRequest = FullWalletRequest.a()
                    .b(maskedWallet.c())
                    .a(maskedWallet.b())
                    .a(paymentSummary.buildWalletCart())
                    .a();
            AnalyticsUtil.log("PAYFLOW - Starting FULL wallet request");
            // Code 180 ties this request to the full wallet branch of onActivityResult.
            Wallet.b.a(googleApiClient, fullWalletRequest,
                    180);
        } else {
            // With no usable client, one is asked for, stored, and the full wallet request is
            // tried again through the same check.
            braintreeFragment.a(new BraintreeResponseListener<GoogleApiClient>() {
                @Override
                public void a(GoogleApiClient googleApiClient) {
                    PaymentFlowActivity.this.googleApiClient = googleApiClient;
                    requestFullWallet();
                }
            });
        }
    }
}
