/*
 * Shows the final payment screen of a flow hosted by PaymentFlowActivity: the lot box and pricing
 * summary as child fragments, the shipping address, the payment method, upsell offers and the pay
 * buttons. ButterKnife binds the views in onViewCreated, and onActivityCreated then reads the
 * invoice, summary and PayPal flag from the arguments. refreshViews derives the visible state from
 * the summary, the activity's shared PaymentInputDetails, its masked wallet and payPalMode. User
 * actions change those input details and send them through serviceManager, or hand off to the
 * activity, PayPal or the wallet requests. updateSummary and updateUnpaidInvoicesCount feed new
 * state back in and refresh.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.models.PayPalRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.tornerex.R;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.payflow.model.ExpeditedShipping;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.PaymentInputDetails;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.payflow.model.Upsell;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SubmitPaymentFragment extends BaseFragment
        implements SelectPaymentMethodDialog$OnPaymentMethodDialogComplete,
                   UpsellView$AddUpsellListener,
                   UpsellView$RemoveUpsellListener {

    public static final String CLASS_NAME = SubmitPaymentFragment.class.getName();

    /**
     * Argument keys are prefixed with the class name; updateSummary and onSaveInstanceState reuse
     * ARG_PAYMENT_SUMMARY and ARG_INVOICE.
     */
    private static final String ARG_PAYMENT_SUMMARY = CLASS_NAME + ".arg.payment_summary";
    private static final String ARG_MASKED_WALLET = CLASS_NAME + ".arg.masked_wallet";
    private static final String ARG_INVOICE = CLASS_NAME + ".arg.invoice";
    private static final String ARG_PAYPAL = CLASS_NAME + ".arg.paypal";

    /**
     * These are package-private so SubmitPaymentFragment$1 can read the summary, activity and
     * invoice. paymentFlowActivity is non-null only between onAttach and onDetach.
     */
    PaymentSummary paymentSummary;
    PaymentFlowActivity paymentFlowActivity;
    Invoice invoice;

    /**
     * Kept so refreshViews can push each new summary into it. After recreation it is null if no
     * child is found by its tag.
     */
    private PricingSummaryFragment pricingSummaryFragment;

    /**
     * Set by SubmitPaymentFragment$$ViewInjector.inject from onViewCreated. refreshViews
     * dereferences them without checks, so it must not run before the view exists.
     */
    TextView paymentMethodDesc;
    TextView mailingAddressName;
    TextView revisitSellerQuestion;
    TextView buttonOptions;
    RelativeLayout updateVariationSelection;
    ViewGroup layoutUpsells;
    TextView specialOffersTitle;
    RelativeLayout updatePaymentMethodSelection;
    RelativeLayout updateMailingAddressSelection;

    Button payNowButton;
    Button payWithPayPalButton;
    Button payWithAndroidPayButton;

    /**
     * When true, refreshViews shows the PayPal state even if a masked wallet exists. The wallet
     * state wins only while this is false. It is changed by updateSummary, onPaymentMethodSelected
     * and updateUnpaidInvoicesCount.
     */
    private boolean payPalMode;

    public static SubmitPaymentFragment newInstance(Invoice invoice, PaymentSummary paymentSummary,
            MaskedWallet maskedWallet, boolean payPalMode) {
        // Packs all four values into the arguments; onActivityCreated reads the invoice, summary
        // and PayPal flag back from them.
        SubmitPaymentFragment fragment = new SubmitPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT_SUMMARY, paymentSummary);
        args.putParcelable(ARG_MASKED_WALLET, maskedWallet);
        args.putParcelable(ARG_INVOICE, invoice);
        args.putBoolean(ARG_PAYPAL, payPalMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host throws, so the rest of the fragment can treat the activity as a
        // PaymentFlowActivity while attached.
        if (context instanceof PaymentFlowActivity) {
            paymentFlowActivity = (PaymentFlowActivity) context;
        } else {
            throw new IllegalStateException("This Fragment should be used with PaymentFlowActivity");
        }
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_payment, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the layout views to their fields and attaches the click handlers through
        // SubmitPaymentFragment$$ViewInjector.
        ButterKnife.inject(this, view);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsUtil.logFlowEvent("invoice_visible", "v2");
        // Stops when detached or when the activity is finishing, which leaves the views unfilled;
        // the analytics event above is logged either way.
        if (paymentFlowActivity == null || paymentFlowActivity.isFinishing()) {
            return;
        }

        getActivity().setTitle(R.string.payment_info);

        // Capture parameters
        final Bundle args = getArguments();
        // The arguments set by newInstance are required, since args is used without a null check.
        payPalMode = args.getBoolean(ARG_PAYPAL);
        invoice = args.getParcelable(ARG_INVOICE);
        paymentSummary = args.getParcelable(ARG_PAYMENT_SUMMARY);

        // Child fragments for the lot box and the pricing summary
        if (savedInstanceState == null) {
            // On first creation both child fragments are created and added under their tags. After
            // recreation the framework restores them, so they are found by the same tags and given
            // the summary from the arguments instead of being added twice.
            final FragmentTransaction ft = getChildFragmentManager().a();
            final LotBoxFragment lotBoxFragment = LotBoxFragment.newInstance(paymentSummary, false, true);
            pricingSummaryFragment = PricingSummaryFragment.newInstance(paymentSummary);
            ft.a(R.id.lotbox_container, lotBoxFragment, LotBoxFragment.TAG);
            ft.a(R.id.pricing_summary_container, pricingSummaryFragment, PricingSummaryFragment.TAG);
            ft.b();
        } else {
            final FragmentManager fm = getChildFragmentManager();
            final LotBoxFragment lotBoxFragment = (LotBoxFragment) fm.findFragmentByTag(LotBoxFragment.TAG);
            pricingSummaryFragment = (PricingSummaryFragment) fm.findFragmentByTag(PricingSummaryFragment.TAG);
            if (lotBoxFragment != null) {
                lotBoxFragment.setPaymentSummary(paymentSummary);
            }
            if (pricingSummaryFragment != null) {
                pricingSummaryFragment.setPaymentSummary(paymentSummary);
            }
        }

        // Get input details
        final PaymentInputDetails inputDetails = paymentFlowActivity.getInputDetails();

        // A non-empty payment URL is shown in buttonOptions and the variation selection row is
        // revealed. revisitSellerQuestion is hidden in both branches.
        if (!TextUtils.isEmpty(inputDetails.getPaymentUrl())) {
            buttonOptions.setVisibility(View.VISIBLE);
            buttonOptions.setText(inputDetails.getPaymentUrl());
            revisitSellerQuestion.setVisibility(View.GONE);
            updateVariationSelection.setVisibility(View.VISIBLE);

        } else {
            buttonOptions.setVisibility(View.GONE);
            updateVariationSelection.setVisibility(View.GONE);
            revisitSellerQuestion.setVisibility(View.GONE);
        }

        // Runs only after the views, the summary and the activity are all set.
        refreshViews();
    }

    @Override public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            GeneralUtils.onActivityResumed(getActivity());
        }
    }

    @Override public void onPause() {
        super.onPause();
        // overridePendingTransition(0, 0) turns off the activity transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_PAYMENT_SUMMARY, paymentSummary);
        outState.putParcelable(ARG_INVOICE, invoice);
        super.onSaveInstanceState(outState);
    }

    @Override public void onDetach() {
        // Once this is null, the guard in onActivityCreated returns early.
        paymentFlowActivity = null;
        super.onDetach();
    }

    void onViewNoteToSellerClicked() {
        getFragmentManager().c();
    }

    void onUpdatePaymentMethodClicked() {
        AnalyticsUtil.logEvent("PAYFLOW - Click update payment method");
        AnalyticsUtil.logFlowEvent("update_payment_method", "v2");

        // Copies the summary's methods into an ArrayList for the dialog builder and preselects the
        // input details' current method. PayPal is offered, Android Pay readiness comes from the
        // activity, and this fragment is passed as the listener.
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>(paymentSummary.getPaymentMethods());

        SelectPaymentMethodDialog$Builder builder = new SelectPaymentMethodDialog$Builder()
                .setPaymentMethods(paymentMethods)
                .setSelectedPaymentMethod(paymentFlowActivity.getInputDetails().getPaymentMethod())
                .setShowPaypal(true)
                .setAndroidPayReady(paymentFlowActivity.isAndroidPayEnabled());

        PaymentsUtil.showSelectPaymentMethodDialog(getFragmentManager(), builder, this);
    }

    void onUpdateMailingAddressesClicked() {
        // With no shipping address there is nothing to choose, so the activity gets
        // setUnpaidInvoicesCount(2). The pay buttons and the chooser's positive button make the
        // same call.
        if (paymentSummary.getShippingAddresses() == null
                || paymentSummary.getShippingAddresses().isEmpty()) {

            paymentFlowActivity.setUnpaidInvoicesCount(2);
            return;
        }

        AnalyticsUtil.logEvent("PAYFLOW - Click update mailing address");
        // The chooser is shown on the child fragment manager, so a recreated chooser finds this
        // fragment as its parent and takes addressChooserListener from it.
        SubmitPaymentFragment$ShippingAddressChooserFragment.newInstance(
                new ArrayList<MailingAddress>(paymentSummary.getShippingAddresses()),
                SharedPreferencesUtil.isAndroidPayDefault())
            .setAddressClickListener(addressChooserListener)
            .show(getChildFragmentManager(), SubmitPaymentFragment$ShippingAddressChooserFragment.TAG);
    }

    void onPayNowBtnClicked() {
        // Checks run in order. A missing payment method gives setUnpaidInvoicesCount(1), and then
        // a null or empty address list gives setUnpaidInvoicesCount(2). The payment is submitted
        // only when both are present; for example, a stored card with an empty address list never
        // reaches submitPayment.
        PaymentInputDetails inputDetails = paymentFlowActivity.getInputDetails();
        if (inputDetails.getPaymentMethod() == null) {
            AnalyticsUtil.logEvent("PAYFLOW - Click add payment method button");
            paymentFlowActivity.setUnpaidInvoicesCount(1);
            return;

        } else if (paymentSummary.getShippingAddresses() == null
                || paymentSummary.getShippingAddresses().isEmpty()) {

            paymentFlowActivity.setUnpaidInvoicesCount(2);
            return;

        } else {
            AnalyticsUtil.logEvent("PAYFLOW - Click pay button");
            // invoice must be set here because its id is logged right after the submit; the
            // progress dialog then blocks the screen and cannot be cancelled.
            serviceManager.submitPayment(paymentSummary, paymentFlowActivity.getInputDetails());
            AnalyticsUtil.logInvoicePayment(invoice.getId());
            ProgressDialogFragment.builderWithResId(R.string.loading)
                    .setCancelable(false)
                    .show(getFragmentManager(), ProgressDialogFragment.className);
        }
    }

    void onPayWithPayPalBtnClicked() {
        // Without a shipping address the PayPal checkout does not start, and the activity gets
        // setUnpaidInvoicesCount(2) instead.
        if (paymentSummary.getShippingAddresses() == null
                || paymentSummary.getShippingAddresses().isEmpty()) {

            paymentFlowActivity.setUnpaidInvoicesCount(2);
            return;
        }

        AnalyticsUtil.logEvent("PAYFLOW - Click pay with PayPal button - CHECKOUT");
        // The request takes the summary's total and currency code and is handed over together with
        // the activity's Braintree fragment.
        PayPalRequest request = new PayPalRequest(paymentSummary.getTotal())
            .a(paymentSummary.getCurrencyCode());
        PayPal.a(paymentFlowActivity.getBraintreeFragment(), request);
    }

    void onAndroidPayBtnClicked() {
        AnalyticsUtil.logEvent("PAYFLOW - Click pay with Android Pay button - CHECKOUT");
        // Without a masked wallet the activity first requests tokenization parameters; with one,
        // it requests the full wallet. A non-cancelable progress dialog is shown in both cases.
        if (paymentFlowActivity.getMaskedWallet() == null) {
            paymentFlowActivity.requestTokenizationParameters();
        } else {
            paymentFlowActivity.requestFullWallet();
        }

        ProgressDialogFragment.builderWithResId(R.string.loading)
                .setCancelable(false)
                .show(getFragmentManager(), ProgressDialogFragment.className);
    }

    public void updateSummary(PaymentSummary paymentSummary, MaskedWallet maskedWallet, boolean removeUpsell) {
        this.paymentSummary = paymentSummary;
        // payPalMode becomes true only when removeUpsell is true and no wallet is given: (true,
        // null) gives true, while (true, wallet) or (false, anything) gives false.
        payPalMode = removeUpsell && maskedWallet == null;
        // The new summary is also written into the arguments. Views refresh only while the
        // fragment is added, because refreshViews needs the views and the activity.
        getArguments().putParcelable(ARG_PAYMENT_SUMMARY, this.paymentSummary);

        if (isAdded()) {
            refreshViews();
        }
    }

    /**
     * Requires the injected views and an attached paymentFlowActivity; the callers check isAdded
     * or run from onActivityCreated.
     */
    private void refreshViews() {
        // Exactly one of four branches below sets the payment description and pay buttons: a
        // masked wallet outside PayPal mode, PayPal mode, Android Pay default without a wallet, or
        // else the stored payment method. For example, payPalMode false, no wallet and Android Pay
        // default give the setup prompt with only the Android Pay button.
        final PaymentInputDetails inputDetails = paymentFlowActivity.getInputDetails();

        // Mailing address
        if (SharedPreferencesUtil.isAndroidPayDefault()) {
            updateMailingAddressSelection.setVisibility(View.GONE);

        } else {
            updateMailingAddressSelection.setVisibility(View.VISIBLE);

            MailingAddress shippingAddress = inputDetails.getShippingAddress();
            if (shippingAddress == null) {
                shippingAddress = paymentSummary.findDefaultShippingAddress();
            }

            if (shippingAddress == null) {
                mailingAddressName.setText("--");

            } else {
                mailingAddressName.setText(shippingAddress.formatShortAddress(getContext()));
            }
        }

        // The default payment method, or PayPal, or Android Pay
        if (!payPalMode && paymentFlowActivity.getMaskedWallet() != null) {

            StringBuilder stringBuilder = new StringBuilder();
            // Each element of d() is followed by a newline, and e() is appended last without one.
            for (String addressLine : paymentFlowActivity.getMaskedWallet().d()) {
                stringBuilder.append(addressLine).append("\n");
            }
            stringBuilder.append(paymentFlowActivity.getMaskedWallet().e());

            paymentMethodDesc.setText(stringBuilder);
            paymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_android_pay, 0, 0, 0);

            payNowButton.setVisibility(View.GONE);
            payWithPayPalButton.setVisibility(View.GONE);
            payWithAndroidPayButton.setVisibility(View.VISIBLE);

            updatePaymentMethodSelection.setVisibility(View.VISIBLE);
            // The upsell list and the pricing summary are refreshed below, as in the other
            // branches.

        } else if (payPalMode) {

            // PayPal mode shows only the PayPal button and clears any Android Pay icon left from
            // an earlier refresh.
            payNowButton.setVisibility(View.GONE);
            paymentMethodDesc.setText(R.string.payment_method_paypal);

            payWithPayPalButton.setVisibility(View.VISIBLE);
            payWithAndroidPayButton.setVisibility(View.GONE);

            updatePaymentMethodSelection.setVisibility(View.VISIBLE);
            paymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } else if (paymentFlowActivity.getMaskedWallet() == null && SharedPreferencesUtil.isAndroidPayDefault()) {

            paymentMethodDesc.setText(getText(R.string.payment_method_setup_android_pay));
            paymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_android_pay, 0, 0, 0);

            payNowButton.setVisibility(View.GONE);
            payWithPayPalButton.setVisibility(View.GONE);
            payWithAndroidPayButton.setVisibility(View.VISIBLE);

            updatePaymentMethodSelection.setVisibility(View.VISIBLE);

        } else {

            // Payment methods
            PaymentMethod defaultPaymentMethod = inputDetails.getPaymentMethod();
            // The method stored in the input details comes first; the summary's selected method is
            // only a fallback.
            if (defaultPaymentMethod == null && paymentSummary.findSelectedPaymentMethod() != null) {
                defaultPaymentMethod = paymentSummary.findSelectedPaymentMethod();
            }

            // With no method at all, the pay button is relabelled to add one. A click on it then
            // takes the setUnpaidInvoicesCount(1) path of onPayNowBtnClicked, since the input
            // details hold no method.
            if (defaultPaymentMethod == null) {
                payNowButton.setText(R.string.add_payment_method);
                updatePaymentMethodSelection.setVisibility(View.GONE);

            } else {
                payNowButton.setText(R.string.auction_view_pay);
                updatePaymentMethodSelection.setVisibility(View.VISIBLE);
                paymentMethodDesc.setText(defaultPaymentMethod.getDescription());
                paymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                final LinearLayout.LayoutParams layoutParams
                        = (LinearLayout.LayoutParams) payWithPayPalButton.getLayoutParams();

                // getType() must not be null, because a switch on a null String throws
                // NullPointerException. Only "androidpay" shows the Android Pay button; every
                // other type shows the pay-now button, and each case also sets the PayPal button's
                // top margin.
                switch (defaultPaymentMethod.getType()) {
                    case "androidpay":
                        payNowButton.setVisibility(View.GONE);
                        payWithAndroidPayButton.setVisibility(View.VISIBLE);
                        payWithPayPalButton.setVisibility(View.GONE);
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.spacer_medium);
                        break;

                    default:
                        layoutParams.topMargin = 0;
                        payNowButton.setVisibility(View.VISIBLE);
                        payWithPayPalButton.setVisibility(View.GONE);
                        payWithAndroidPayButton.setVisibility(View.GONE);
                }
            }
        }

        // Refresh upsell views
        List<Upsell> upsells = new LinkedList<>(paymentSummary.getUpsells());
        // getUpsells() must not be null because LinkedList copies it. Expedited shipping, when
        // present, is appended last and shown like any other upsell.
        if (paymentSummary.getExpeditedShipping() != null) {
            upsells.add(paymentSummary.getExpeditedShipping());
        }

        if (upsells != null && !upsells.isEmpty()) {
            specialOffersTitle.setVisibility(View.VISIBLE);
            layoutUpsells.setVisibility(View.VISIBLE);
            // Old upsell views are removed first so that repeated refreshes do not stack copies.
            layoutUpsells.removeAllViews();
            final int spacer = getResources().getDimensionPixelSize(R.dimen.spacer_medium);
            final List<Long> selectedIds = inputDetails.getSelectedIds();
            for (Upsell upsell : upsells) {
                // An upsell starts checked when its id is among the selected ids, or when it
                // equals the variation id that onAdd stores for expedited shipping.
                UpsellView upsellView = new UpsellView(getActivity(), upsell,
                        selectedIds.contains(upsell.getUpsellId())
                                || upsell.getUpsellId() == inputDetails.getVariationId());
                upsellView.setRemoveUpsellListener(this);
                upsellView.setAddUpsellListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.topMargin = spacer;
                layoutUpsells.addView(upsellView, params);
            }
        } else {
            specialOffersTitle.setVisibility(View.GONE);
            layoutUpsells.setVisibility(View.GONE);
        }

        if (pricingSummaryFragment != null) {
            // The pricing child gets the same summary on every refresh.
            pricingSummaryFragment.setPaymentSummary(paymentSummary);
        }
    }

    @Override public void onAdd(Upsell upsell) {
        AnalyticsUtil.logEvent("PAYFLOW - Adding upsell");
        // Expedited shipping is kept as the single variation id, so adding it replaces any earlier
        // one; other upsells join the selected id list. The full input details are then sent
        // together with the invoice.
        if (upsell instanceof ExpeditedShipping) {
            paymentFlowActivity.getInputDetails().setVariationId(upsell.getUpsellId());
        } else {
            paymentFlowActivity.getInputDetails().addSelectedId(upsell.getUpsellId());
        }
        serviceManager.updatePaymentDetails(invoice, paymentFlowActivity.getInputDetails());
    }

    @Override public void onRemove(Upsell upsell) {
        AnalyticsUtil.logEvent("PAYFLOW - Remove upsell");
        // Unlike onAdd, a removal first shows a non-cancelable progress dialog; setting the
        // variation id to -1L clears the expedited shipping choice.
        ProgressDialogFragment.builderWithResId(R.string.loading)
                .setCancelable(false)
                .show(getFragmentManager(), ProgressDialogFragment.className);
        if (upsell instanceof ExpeditedShipping) {
            paymentFlowActivity.getInputDetails().setVariationId(-1L);
        } else {
            paymentFlowActivity.getInputDetails().removeSelectedId(upsell.getUpsellId());
        }
        serviceManager.updatePaymentDetails(invoice, paymentFlowActivity.getInputDetails());
    }

    @Override public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        // PayPal mode is left and the wallet is cleared before the method is stored. The next
        // refresh therefore takes the Android Pay setup branch if that is the default, and the
        // stored method branch otherwise.
        payPalMode = false;
        resetPaymentFlow();

        paymentFlowActivity.getInputDetails().setPaymentMethod(paymentMethod);
        paymentFlowActivity.onPaymentMethodSelected(paymentMethod);
    }

    @Override public void updateUnpaidInvoicesCount() {
        // Enters PayPal mode, clears the wallet and refreshes while added. It then continues
        // straight into PayPal checkout when a payment method is already stored, and that checkout
        // still stops with setUnpaidInvoicesCount(2) when there is no shipping address.
        payPalMode = true;
        resetPaymentFlow();
        if (isAdded()) {
            refreshViews();
        }

        if (paymentFlowActivity.getInputDetails().getPaymentMethod() != null) {
            // Continue with the PayPal checkout right away when a payment method is already set
            onPayWithPayPalBtnClicked();
        }
    }

    private void resetPaymentFlow() {
        // Shared by onPaymentMethodSelected and updateUnpaidInvoicesCount so that both start from
        // no masked wallet.
        paymentFlowActivity.clearMaskedWallet();
    }

    /**
     * Created with the fragment and shared with the address chooser: it is passed in when the
     * chooser is shown, and a recreated chooser reads it from its parent.
     */
    final DialogInterface.OnClickListener addressChooserListener = new SubmitPaymentFragment$1(this);

}
