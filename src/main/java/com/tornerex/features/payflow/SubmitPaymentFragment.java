/*
 * Shows the final review step of the payment flow inside a PaymentFlowActivity, and only works
 * with that host, which onAttach enforces. The summary and ids come from the arguments, and lot
 * and pricing child fragments are attached. updateViews then draws the address, payment-method
 * buttons and upsell rows from the summary plus the activity's shared PaymentInputDetails. Each
 * user action either sends the activity back to an earlier step through setCurrentStep, or submits
 * through serviceManager, a Braintree PayPal one-time payment or the activity's wallet requests,
 * behind a progress dialog that can't be cancelled. The nested chooser dialog reports address
 * clicks to shippingAddressListener, which stores the choice and resubmits the input details.
 */
package com.tornerex.features.payflow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.models.PayPalRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.tornerex.R;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.BaseFragment;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.features.payflow.model.ExpeditedShipping;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.PaymentInputDetails;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.payflow.model.Upsell;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * Receives the result of the payment method dialog and add/remove events from every UpsellView row
 * that updateViews creates.
 */
public class SubmitPaymentFragment extends BaseFragment implements SelectPaymentMethodDialog.OnPaymentMethodDialogComplete,
    UpsellView.AddUpsellListener, UpsellView.RemoveUpsellListener {
  public static final String CLASS_NAME = SubmitPaymentFragment.class.getName();

  /**
   * These keys are prefixed with the class name and serve both as argument keys and as saved-state
   * keys in onSaveInstanceState.
   */
  private static final String PAYMENT_SUMMARY_ARG =
      CLASS_NAME + ".arg.payment_summary";
  private static final String MASKED_WALLET_ARG =
      CLASS_NAME + ".arg.masked_wallet";
  private static final String INVOICE_ID_ARG =
      CLASS_NAME + ".arg.invoice_id";
  private static final String LOT_ID_ARG =
      CLASS_NAME + ".arg.lot_id";
  private static final String PAYPAL_ARG =
      CLASS_NAME + ".arg.paypal";

  private TextView paymentMethodInfo;
  private TextView mailingAddressName;
  private TextView noteToSellerLink;
  private TextView sellerDataInfo;
  private RelativeLayout updateVariationLayout;
  private ViewGroup upsellsLayout;
  private TextView specialOffersTitle;
  private RelativeLayout updatePaymentMethodLayout;
  private RelativeLayout updateMailingAddressLayout;
  private Button payNowButton;
  private Button payWithPayPalButton;
  private Button androidPayButton;

  private PricingSummaryFragment pricingSummaryFragment;

  /**
   * When true, updateViews shows the PayPal branch before checking for a masked wallet or a card
   * method.
   */
  private boolean payPalSelected;

  /**
   * onCreate reads both ids with a default of -1, so they are non-null after onCreate even when
   * newInstance got null; both are passed to submitPaymentDetails.
   */
  private Long lotId;
  private Long invoiceId;
  private PaymentSummary paymentSummary;

  /**
   * Set in onAttach and cleared in onDetach; every method that dereferences it assumes the
   * fragment is attached.
   */
  private PaymentFlowActivity paymentActivity;

  /**
   * One listener for all chooser clicks: `which` is a negative BUTTON_* constant for the two
   * buttons and the row index for an address. It is a field so a recreated chooser can take it
   * back from this fragment.
   */
  private final DialogInterface.OnClickListener shippingAddressListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      final List<MailingAddress> shippingAddresses = paymentSummary.getShippingAddresses();
      switch(which) {
        case DialogInterface.BUTTON_NEGATIVE:
          dialog.dismiss();
          break;
        case DialogInterface.BUTTON_POSITIVE:
          // Navigate to "Add Shipping Address"
          dialog.dismiss();
          // The count sent here is the size of the summary's address list at the time of the
          // click.
          THAnalytics.INSTANCE.track(
              UserEventBuilder.create("user_shipping_address_add_click")
                  .withProperty("invoice_id", paymentSummary.getInvoiceId())
                  .withProperty("shipping_address_count", shippingAddresses.size())
                  .build());

          // step 2: add a shipping address
          paymentActivity.setCurrentStep(2);
          break;
        default:
          // Address was clicked
          final MailingAddress clickedAddress = shippingAddresses.get(which);
          // The choice is written into the activity's shared input details before submitting, so
          // updateViews and later submissions see the new address.
          paymentActivity.getPaymentInputDetails().setMailingAddress(clickedAddress);
          dialog.dismiss();

          // The dialog can't be cancelled, so the user can't act while the updated details are
          // being submitted.
          ProgressDialogFragment.withMessageResId(R.string.common_progress_updating)
              .setProgressCancelable(false)
              .createAndShow(getFragmentManager(), ProgressDialogFragment.TAG);

          THAnalytics.INSTANCE.track(
              UserEventBuilder.create("user_shipping_address_click")
                  .withProperty("shipping_address_count", shippingAddresses.size())
                  .withProperty("invoice_id", paymentSummary.getInvoiceId())
                  .build());

          THInsightsManager.INSTANCE.logMessage("Shipping address selected", paymentSummary.getTrackingIds());
          // Sends the two ids with the full current input details, not just the address change.
          serviceManager.submitPaymentDetails(
              invoiceId,
              lotId,
              paymentActivity.getPaymentInputDetails());
      }
    }
  };

  /**
   * Null ids are left out of the bundle, so onCreate then reads -1 for them.
   */
  public static SubmitPaymentFragment newInstance(@Nullable Long invoiceId, @Nullable Long lotId, @NonNull PaymentSummary paymentSummary,
      @Nullable MaskedWallet maskedWallet,
      boolean usePaypal) {
    SubmitPaymentFragment fragment = new SubmitPaymentFragment();
    Bundle args = new Bundle();
    if(lotId != null) {
      args.putLong(LOT_ID_ARG, lotId);
    }
    if(invoiceId != null) {
      args.putLong(INVOICE_ID_ARG, invoiceId);
    }
    args.putParcelable(PAYMENT_SUMMARY_ARG, paymentSummary);
    args.putParcelable(MASKED_WALLET_ARG, maskedWallet);
    args.putBoolean(PAYPAL_ARG, usePaypal);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Declares an options menu for this fragment.
    setHasOptionsMenu(true);

    Bundle args = getArguments();
    this.payPalSelected = args.getBoolean(PAYPAL_ARG);
    // The -1 default covers ids that newInstance skipped because they were null.
    this.lotId = args.getLong(LOT_ID_ARG, -1L);
    this.invoiceId = args.getLong(INVOICE_ID_ARG, -1L);
    this.paymentSummary = args.getParcelable(PAYMENT_SUMMARY_ARG);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Any other host fails at once, because the fragment relies on PaymentFlowActivity for input
    // details, wallet and step navigation.
    if(context instanceof PaymentFlowActivity) {
      paymentActivity = (PaymentFlowActivity)context;
    }
    else {
      throw new IllegalStateException("This Fragment should be used with PaymentFlowActivity");
    }
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_submit_payment, parent, false);
  }

  @CallSuper
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    paymentMethodInfo = (TextView)view.findViewById(R.id.txt_payment_method_info);
    mailingAddressName = (TextView)view.findViewById(R.id.mailingAddressName);
    noteToSellerLink = (TextView)view.findViewById(R.id.lnk_view_note_to_seller);
    sellerDataInfo = (TextView)view.findViewById(R.id.button_seller_data_info);
    updateVariationLayout = (RelativeLayout)view.findViewById(R.id.update_variation);
    upsellsLayout = (ViewGroup)view.findViewById(R.id.layout_upsells);
    specialOffersTitle = (TextView)view.findViewById(R.id.special_offers_title);
    updatePaymentMethodLayout = (RelativeLayout)view.findViewById(R.id.update_payment_method);
    updateMailingAddressLayout = (RelativeLayout)view.findViewById(R.id.update_mailing_address);
    payNowButton = (Button)view.findViewById(R.id.pay_now_btn);
    payWithPayPalButton = (Button)view.findViewById(R.id.pay_with_paypal_btn);
    androidPayButton = (Button)view.findViewById(R.id.btn_buy_android_pay);

    updatePaymentMethodLayout.setOnClickListener(this::onUpdatePaymentMethodClicked);
    updateMailingAddressLayout.setOnClickListener(this::onUpdateMailingAddressClicked);
    noteToSellerLink.setOnClickListener(this::onNoteToSellerClicked);
    updateVariationLayout.setOnClickListener(this::onUpdateVariationClicked);
    payNowButton.setOnClickListener(this::onPayNowClicked);
    payWithPayPalButton.setOnClickListener(this::onPayWithPayPalClicked);
    androidPayButton.setOnClickListener(this::onAndroidPayClicked);
  }

  private void onUpdatePaymentMethodClicked(View v) {
    showPaymentMethodChooser();
  }

  private void onUpdateMailingAddressClicked(View v) {
    showShippingAddressChooser();
  }

  private void onNoteToSellerClicked(View v) {
    goBack();
  }

  private void onUpdateVariationClicked(View v) {
    goBack();
  }

  private void onPayNowClicked(View v) {
    submitPayment();
  }

  private void onPayWithPayPalClicked(View v) {
    payWithPayPal();
  }

  private void onAndroidPayClicked(View v) {
    payWithAndroidPay();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // If the host is gone or finishing, setup is skipped and no views are filled.
    if(paymentActivity == null || paymentActivity.isFinishing()) {
      return;
    }

    // On first creation the child fragments are added. On recreation the child fragment manager
    // restores them, so they are found by tag and given the current summary; adding them again
    // would stack duplicates.
    if(savedInstanceState == null) {
      THAnalytics.INSTANCE.track(UserEventBuilder.create("user_payment_summary")
          .withProperty("invoice_id", paymentSummary.getInvoiceId())
          .withLotId(paymentSummary.getLotId())
          .build());

      // Add the info box fragments
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

      final LotBoxFragment lotBoxFragment = LotBoxFragment.newInstance(paymentSummary, false, true);
      pricingSummaryFragment = PricingSummaryFragment.newInstance(paymentSummary);
      transaction.add(R.id.fragment_lot_details_box, lotBoxFragment, LotBoxFragment.CLASS_NAME);
      transaction.add(R.id.payment_summary_fragment, pricingSummaryFragment, PricingSummaryFragment.className);

      // commit is asynchronous, so the child fragments may not exist yet when updateViews runs a
      // few lines below; updateViews checks pricingSummaryFragment for null for this reason.
      transaction.commit();
    }
    else {
      FragmentManager fm = getChildFragmentManager();
      LotBoxFragment lotBoxFragment = (LotBoxFragment)fm.findFragmentByTag(LotBoxFragment.CLASS_NAME);
      pricingSummaryFragment = (PricingSummaryFragment)fm.findFragmentByTag(PricingSummaryFragment.className);

      if(lotBoxFragment != null) {
        lotBoxFragment.setPaymentSummary(paymentSummary);
      }

      if(pricingSummaryFragment != null) {
        pricingSummaryFragment.setPaymentSummary(paymentSummary);
      }
    }

    final PaymentInputDetails paymentInputDetails = paymentActivity.getPaymentInputDetails();
    // A variation name replaces the note-to-seller link and shows the variation row. Without a
    // variation name, all three are hidden.
    if(!TextUtils.isEmpty(paymentInputDetails.getVariationName())) {
      sellerDataInfo.setVisibility(View.VISIBLE);
      sellerDataInfo.setText(paymentInputDetails.getVariationName());
      noteToSellerLink.setVisibility(View.GONE);
      updateVariationLayout.setVisibility(View.VISIBLE);
    }
    else {
      sellerDataInfo.setVisibility(View.GONE);
      updateVariationLayout.setVisibility(View.GONE);
      noteToSellerLink.setVisibility(View.GONE);
    }

    // Android Pay is the stored preference but no masked wallet exists yet, so the activity is
    // asked for one before the screen is drawn.
    if(paymentActivity.getMaskedWallet() == null
        && SharedPreferencesUtil.isAndroidPaySelected()) {
      paymentActivity.requestPaymentMethod();
    }

    updateViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    if(getActivity() != null && !getActivity().isFinishing()) {
      AnalyticsUtil.log("Resumed " + getActivity().getClass().getSimpleName());
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The boxed ids unbox here, which relies on onCreate having replaced any missing id with -1.
    outState.putParcelable(PAYMENT_SUMMARY_ARG, paymentSummary);
    outState.putLong(INVOICE_ID_ARG, invoiceId);
    outState.putLong(LOT_ID_ARG, lotId);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDetach() {
    // Clearing the reference means any callback after detach that touches paymentActivity would
    // fail.
    paymentActivity = null;
    super.onDetach();
  }

  void showPaymentMethodChooser() {
    Timber.d("Click update payment method");

    // The summary's methods are copied into a new ArrayList before being given to the dialog
    // builder.
    ArrayList<PaymentMethod> paymentMethods = new ArrayList<>(paymentSummary.getPaymentMethods());
    SelectPaymentMethodDialog.Builder selectPaymentMethodDialogBuilder = new SelectPaymentMethodDialog.Builder()
        .setPaymentMethods(paymentMethods)
        .setPaymentMethod(paymentActivity.getPaymentInputDetails().getPaymentMethod())
        .setShowPaypal(paymentSummary.supportsPaypal())
        .setAndroidPayReady(paymentActivity.isAndroidPayReady())
        .setPaymentSummary(paymentSummary);

    // This fragment is passed as the OnPaymentMethodDialogComplete callback, so a choice comes
    // back to onPaymentMethodSelected or onPaypalSelected.
    PaymentsUtil.showPaymentMethodDialog(getFragmentManager(), selectPaymentMethodDialogBuilder, this);
  }

  void showShippingAddressChooser() {
    List<MailingAddress> addresses = paymentSummary.getShippingAddresses();
    // With no saved address there is nothing to choose, so the flow jumps to the add-address step
    // instead of opening an empty dialog.
    if (addresses == null || addresses.isEmpty()) {
      // Let the user add shipping address
      paymentActivity.setCurrentStep(2);
      return;
    }

    Timber.d("Click update mailing address");
    // Shown through the child fragment manager so that getParentFragment in the chooser returns
    // this fragment, which its onCreate uses to recover the listener.
    ShippingAddressChooserFragment.newInstance(paymentSummary)
        .setClickListener(shippingAddressListener)
        .show(getChildFragmentManager(), ShippingAddressChooserFragment.TAG);
  }

  void goBack() {
    // Used by both the note and variation rows; it pops the activity-level back stack to return to
    // the previous step.
    getFragmentManager().popBackStack();
  }

  void submitPayment() {
    // Checks run in order: payment method first (step 1), then addresses (step 2), then the
    // submission. For example, a card is set but the address list is empty, so the user goes to
    // step 2 and nothing is sent.
    if(paymentActivity.getPaymentInputDetails().getPaymentMethod() == null) {
      Timber.d("Click add payment method button");
      // step 1: add a payment method
      paymentActivity.setCurrentStep(1);
    }
    else {
      List<MailingAddress> addresses = paymentSummary.getShippingAddresses();
      if (addresses == null || addresses.isEmpty()) {
        // Let the user add shipping address
        paymentActivity.setCurrentStep(2);
      }
      else {
        Timber.d("Click pay button");

        PaymentMethod paymentMethod = paymentActivity.getPaymentInputDetails().getPaymentMethod();
        logPaymentInsights(paymentMethod != null ? paymentMethod.getType() : null);
        THAnalytics.INSTANCE.track(
            UserEventBuilder.create("user_pay_with_cc_click")
                .withProperty("invoice_id", paymentSummary.getInvoiceId())
                .withLotId(paymentSummary.getLotId())
                .build());

        ProgressDialogFragment.withMessageResId(R.string.common_progress_updating)
            .setProgressCancelable(false)
            .createAndShow(getFragmentManager(), ProgressDialogFragment.TAG);

        // Unlike the address and upsell paths, this sends only the input details, without the
        // invoice and lot ids.
        serviceManager.submitPayment(paymentActivity.getPaymentInputDetails());
      }
    }
  }

  void payWithPayPal() {
    // PayPal checkout also needs a shipping address, so with none it goes to step 2 and no PayPal
    // request is made.
    List<MailingAddress> addresses = paymentSummary.getShippingAddresses();
    if (addresses == null || addresses.isEmpty()) {
      paymentActivity.setCurrentStep(2);
    }
    else {
      Timber.d("Click pay with PayPal button - CHECKOUT");

      logPaymentInsights("PayPal");

      THAnalytics.INSTANCE.track(
          UserEventBuilder.create("user_pay_with_paypal_click")
              .withLotId(paymentSummary.getLotId())
              .withProperty("invoice_id", paymentSummary.getInvoiceId())
              .build());

      // Both the amount text and the currency code come straight from the summary and go into a
      // Braintree one-time payment started through the activity's BraintreeFragment.
      PayPalRequest request = new PayPalRequest(paymentSummary.getTotalAmountText())
          .currencyCode(paymentSummary.getCurrencyCode());
      PayPal.requestOneTimePayment(
          paymentActivity.getBraintreeFragment(),
          request);
    }
  }

  /**
   * Swaps the card pay button for the Android Pay button and leaves the PayPal button as it is.
   */
  public void showAndroidPayButton() {
    payNowButton.setVisibility(View.GONE);
    androidPayButton.setVisibility(View.VISIBLE);
  }

  void payWithAndroidPay() {
    Timber.d("Click pay with Android Pay button - CHECKOUT");
    logPaymentInsights("AndroidPay");
    MaskedWallet maskedWallet = paymentActivity.getMaskedWallet();
    // Without a masked wallet, the first step is to request a payment method, and only this path
    // is tracked. With one, the full wallet is requested. The progress dialog is shown in both
    // cases.
    if(maskedWallet == null) {
      paymentActivity.requestPaymentMethod();

      THAnalytics.INSTANCE.track(UserEventBuilder.create("user_pay_with_android_pay_click")
          .withProperty("invoice_id", paymentSummary.getInvoiceId())
          .withLotId(paymentSummary.getLotId())
          .build());
    }
    else {
      paymentActivity.requestFullWallet();
    }

    ProgressDialogFragment.withMessageResId(R.string.common_progress_updating)
        .setProgressCancelable(false)
        .createAndShow(getFragmentManager(), ProgressDialogFragment.TAG);
  }

  /**
   * The item id prefers the invoice id over the lot id. For example, invoice 0 and lot 42 give
   * "item 42", invoice 7 gives "item 7", and when both are 0 or less the message reads "item
   * null". Without a summary nothing is logged.
   */
  private void logPaymentInsights(final String gatewayName) {
    if(paymentSummary == null) {
      return;
    }

    final long lotId = paymentSummary.getLotId();
    final long invoiceId = paymentSummary.getInvoiceId();
    final float purchaseAmount = paymentSummary.getTotalAmount();
    String itemId = null;

    if(invoiceId > 0) {
      itemId = String.valueOf(invoiceId);
    }
    else if(lotId > 0) {
      itemId = String.valueOf(lotId);
    }

    THInsightsManager.INSTANCE.logMessage("Payment attempt: " + gatewayName + ", item " + itemId + ", quantity 1, amount " + purchaseAmount,
        paymentSummary.getTrackingIds());
  }

  public void updatePaymentSummary(
      PaymentSummary paymentSummary,
      MaskedWallet maskedWallet,
      boolean usePaypal) {
    this.paymentSummary = paymentSummary;
    // PayPal counts as selected only when requested and no masked wallet is present; for example,
    // usePaypal true with a wallet gives false, so the wallet branch draws instead.
    this.payPalSelected = usePaypal && maskedWallet == null;

    final Bundle args = getArguments();
    // The new summary is written back into the arguments, so a later onCreate reads the latest one
    // instead of the summary the fragment was built with.
    args.putParcelable(PAYMENT_SUMMARY_ARG, this.paymentSummary);

    // Views are touched only when the fragment is added; before that, onActivityCreated draws them
    // from the stored fields.
    if (isAdded()) {
      updateViews();
    }
  }

  /**
   * Uses the views bound in onViewCreated and the host activity, so it must only run after both
   * exist. The payment section picks the first matching case in this order: PayPal, masked wallet,
   * Android Pay preference without a wallet, then the chosen or default card method.
   */
  private void updateViews() {
    final PaymentInputDetails paymentInputDetails = paymentActivity.getPaymentInputDetails();

    // With Android Pay preferred, the address row is hidden and the address text is not updated.
    if(SharedPreferencesUtil.isAndroidPaySelected()) {
      updateMailingAddressLayout.setVisibility(View.GONE);
    }
    else {
      updateMailingAddressLayout.setVisibility(View.VISIBLE);

      MailingAddress mailingAddress = paymentInputDetails.getMailingAddress();
      // Fallback order for the address: the one in the input details, then the summary's default,
      // then the "--" placeholder.
      if(mailingAddress == null) {
        mailingAddress = paymentSummary.getDefaultShippingAddress();
      }
      if(mailingAddress == null) {
        mailingAddressName.setText("--");
      }
      else {
        mailingAddressName.setText(mailingAddress.formatInternationalAddress(getContext()));
      }
    }

    // Payment Method
    if (payPalSelected) {
      payNowButton.setVisibility(View.GONE);
      paymentMethodInfo.setText(R.string.pay_flow_payment_paypal);
      payWithPayPalButton.setVisibility(View.VISIBLE);
      androidPayButton.setVisibility(View.GONE);
      updatePaymentMethodLayout.setVisibility(View.VISIBLE);
      paymentMethodInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    } else {
      if (paymentActivity.getMaskedWallet() != null) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each payment description becomes its own line and the email comes last; for example, two
        // descriptions give three lines.
        for (String address : paymentActivity.getMaskedWallet().getPaymentDescriptions()) {
          stringBuilder.append(address).append("\n");
        }
        stringBuilder.append(paymentActivity.getMaskedWallet().getEmail());
        paymentMethodInfo.setText(stringBuilder);
        paymentMethodInfo.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_android_pay_logo, 0, 0, 0);
        payNowButton.setVisibility(View.GONE);
        payWithPayPalButton.setVisibility(View.GONE);
        androidPayButton.setVisibility(View.VISIBLE);
        updatePaymentMethodLayout.setVisibility(View.VISIBLE);
      }
      // Android Pay selected but no masked wallet yet
      else if(paymentActivity.getMaskedWallet() == null
          && SharedPreferencesUtil.isAndroidPaySelected()) {
        paymentMethodInfo.setText(getText(R.string.android_pay));
        paymentMethodInfo.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_android_pay_logo, 0, 0, 0);
        payNowButton.setVisibility(View.GONE);
        payWithPayPalButton.setVisibility(View.GONE);
        androidPayButton.setVisibility(View.VISIBLE);
        updatePaymentMethodLayout.setVisibility(View.VISIBLE);
      }
      else {
        PaymentMethod currentPaymentMethod = paymentInputDetails.getPaymentMethod();
        // Falls back to the summary's default method. With neither present, the pay button gets
        // the other label and the method row is hidden.
        if(currentPaymentMethod == null && paymentSummary.getDefaultPaymentMethod() != null) {
          currentPaymentMethod = paymentSummary.getDefaultPaymentMethod();
        }

        if(currentPaymentMethod == null) {
          payNowButton.setText(R.string.pay_on_creditcard_no_shipping);
          updatePaymentMethodLayout.setVisibility(View.GONE);
        }
        else {
          payNowButton.setText(R.string.pay_on_creditcard);
          updatePaymentMethodLayout.setVisibility(View.VISIBLE);
          paymentMethodInfo.setText(currentPaymentMethod.getDescription());
          paymentMethodInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

          // This cast assumes the PayPal button sits inside a LinearLayout; its top margin changes
          // below depending on the method type.
          final LinearLayout.LayoutParams params =
              (LinearLayout.LayoutParams)payWithPayPalButton.getLayoutParams();

          // Only the type string "androidpay" shows the Android Pay button and adds the standard
          // top margin. Every other type shows the card pay button and resets the margin to 0.
          switch (currentPaymentMethod.getType()) {
            case "androidpay":
              payNowButton.setVisibility(View.GONE);
              androidPayButton.setVisibility(View.VISIBLE);
              payWithPayPalButton.setVisibility(View.GONE);
              params.topMargin = getResources()
                  .getDimensionPixelSize(R.dimen.space_standard);
              break;
            default:
              params.topMargin = 0;
              payNowButton.setVisibility(View.VISIBLE);
              payWithPayPalButton.setVisibility(View.GONE);
              androidPayButton.setVisibility(View.GONE);
          }
        }
      }
    }

    // Copied into a new list so that appending expedited shipping, always last, leaves the
    // summary's own upsell list unchanged.
    List<Upsell> upsells = new LinkedList<Upsell>(paymentSummary.getUpsells());
    if (paymentSummary.getExpeditedShipping() != null) {
      upsells.add(paymentSummary.getExpeditedShipping());
    }

    if (!upsells.isEmpty()) {
      specialOffersTitle.setVisibility(View.VISIBLE);
      upsellsLayout.setVisibility(View.VISIBLE);

      // The rows are rebuilt on each call; without clearing them, every refresh would add a second
      // set.
      upsellsLayout.removeAllViews();

      int verticalMargin = getResources().getDimensionPixelSize(R.dimen.space_standard);
      // Only the id list and the expedited id are read to set each row's checked state; the rows
      // themselves are rebuilt from the summary.
      List<Long> upsellIds = paymentInputDetails.getUpsellIds();
      for (Upsell upsell : upsells) {

        LinearLayout.LayoutParams upsellLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        // A row starts checked when its id is among the upsell ids or equals the expedited
        // shipping id. Expedited shipping is tracked through that id, not the id list.
        UpsellView upSellView = new UpsellView(
            getActivity(),
            upsell,
            upsellIds.contains(upsell.getUpsellId()) || upsell.getUpsellId() == paymentInputDetails.getExpeditedShippingId()
        );
        upSellView.setRemoveUpsellListener(this);
        upSellView.setAddUpsellListener(this);

        upsellLayoutParams.topMargin = verticalMargin;
        upsellsLayout.addView(upSellView, upsellLayoutParams);
      }
    } else {
      specialOffersTitle.setVisibility(View.GONE);
      upsellsLayout.setVisibility(View.GONE);
    }

    if(pricingSummaryFragment != null) {
      pricingSummaryFragment.setPaymentSummary(paymentSummary);
    }
  }

  @Override
  public void onUpsellAdded(@NonNull Upsell upsell) {
    Timber.d("Adding upsell");
    THInsightsManager.INSTANCE.logMessage("Upsell added", paymentSummary.getTrackingIds());

    // Expedited shipping goes into the expedited shipping id and other upsells into the id list,
    // matching the checked test in updateViews. The cart is then updated with the new input.
    if (upsell instanceof ExpeditedShipping) {
      paymentActivity.getPaymentInputDetails().setExpeditedShippingId(upsell.getUpsellId());
    } else {
      paymentActivity.getPaymentInputDetails().addUpsellId(upsell.getUpsellId());
    }
    serviceManager.submitPaymentDetails(
        invoiceId,
        lotId,
        paymentActivity.getPaymentInputDetails());
  }

  @Override
  public void onUpsellRemoved(@NonNull Upsell upsell) {
    Timber.d("Remove upsell");
    THInsightsManager.INSTANCE.logMessage("Upsell removed", paymentSummary.getTrackingIds());

    if (upsell instanceof ExpeditedShipping) {
      // -1 marks that no expedited shipping is chosen.
      paymentActivity.getPaymentInputDetails().setExpeditedShippingId(-1L);
    } else {
      // Other upsells leave the list by id; the cart is then resubmitted just like on add.
      paymentActivity.getPaymentInputDetails().removeUpsellId(upsell.getUpsellId());
    }
    serviceManager.submitPaymentDetails(
        invoiceId,
        lotId,
        paymentActivity.getPaymentInputDetails());
  }

  @Override
  public void onPaymentMethodSelected(@NonNull final PaymentMethod selectedPaymentMethod) {
    // A card choice turns off PayPal and drops any masked wallet before the activity handles the
    // method, so updateViews falls through to the card branch.
    payPalSelected = false;
    refreshActivityState();
    paymentActivity.onPaymentMethodSelected(selectedPaymentMethod);
  }

  @Override
  public void onPaypalSelected() {
    // The masked wallet is cleared so the PayPal branch draws. If a payment method is already set,
    // PayPal checkout starts at once; without one, the user only sees the PayPal button.
    payPalSelected = true;
    refreshActivityState();

    if (isAdded()) {
      updateViews();
    }

    if (paymentActivity.getPaymentInputDetails().getPaymentMethod() != null) {
      payWithPayPal();
    }
  }

  /**
   * Shared by both selection callbacks; it does nothing after detach, when paymentActivity is
   * null.
   */
  private void refreshActivityState() {
    if(paymentActivity != null) {
      paymentActivity.clearMaskedWallet();
    }
  }

  /**
   * A single-choice dialog listing the summary's shipping addresses, with Cancel and Add buttons,
   * all sent to one click listener.
   */
  public static class ShippingAddressChooserFragment extends AlertDialogFragment {
    public static final String TAG = ShippingAddressChooserFragment.class.getName();
    private static final String SUMMARY_ARG = TAG + ".arg.payment_summary";

    private PaymentFlowActivity paymentActivity;

    private PaymentSummary paymentSummary;
    /**
     * Filled from the summary in onCreate; the dialog rows and the analytics count both use it.
     */
    private List<MailingAddress> mailingAddresses;

    private DialogInterface.OnClickListener clickListener;

    public static ShippingAddressChooserFragment newInstance(@NonNull PaymentSummary paymentSummary) {
      ShippingAddressChooserFragment fragment =
          new ShippingAddressChooserFragment();
      Bundle args = new Bundle();
      args.putParcelable(SUMMARY_ARG, paymentSummary);

      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public void onAttach(Context context) {
      super.onAttach(context);
      if(context instanceof PaymentFlowActivity) {
        paymentActivity = (PaymentFlowActivity)context;
      }
      else {
        throw new IllegalStateException("This Fragment should be used with PaymentFlowActivity");
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The summary comes only from the arguments, so a recreated dialog shows the same list it
      // was opened with.
      paymentSummary = getArguments().getParcelable(SUMMARY_ARG);
      mailingAddresses = paymentSummary.getShippingAddresses();

      // A recreated dialog has no listener set, so it takes the one from its parent.
      if(clickListener == null && getParentFragment() instanceof SubmitPaymentFragment) {
        clickListener = ((SubmitPaymentFragment)getParentFragment()).shippingAddressListener;
      }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Tracked only on first creation, not when the dialog is recreated.
      if(savedInstanceState == null) {
        THAnalytics.INSTANCE.track(
            UserEventBuilder.create("user_shipping_address_dialog")
                .withProperty("invoice_id", paymentSummary.getInvoiceId())
                .withProperty("shipping_address_count", mailingAddresses.size())
                .build());
      }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

      CharSequence[] friendlyAddresses = new CharSequence[mailingAddresses.size()];
      MailingAddress mailingAddress = paymentActivity.getPaymentInputDetails().getMailingAddress();
      // -1 tells setSingleChoiceItems to check no row. If several addresses equal the current one,
      // the last match is checked.
      int currentAddressIndex = -1;
      for(int i = 0; i < mailingAddresses.size(); ++i) {
        MailingAddress address = mailingAddresses.get(i);
        friendlyAddresses[i] = address.formatAddress(getContext());
        if(address.equals(mailingAddress)) {
          currentAddressIndex = i;
        }
      }

      builder.setTitle(R.string.shipping_fragment_title_shipping);
      // The same listener gets both buttons and the rows; it tells them apart by `which`.
      builder.setNegativeButton(R.string.common_cancel, clickListener);
      builder.setSingleChoiceItems(friendlyAddresses, currentAddressIndex, clickListener);
      builder.setPositiveButton(R.string.common_add, clickListener);

      return builder.create();
    }

    @Override
    public void onDetach() {
      paymentActivity = null;
      super.onDetach();
    }

    /**
     * Returns this so it can be chained between newInstance and show.
     */
    public ShippingAddressChooserFragment setClickListener(@NonNull DialogInterface.OnClickListener clickListener) {
      this.clickListener = clickListener;
      return this;
    }
  }
}
