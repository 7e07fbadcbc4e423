/*
 * Shows a dialog where the user picks a saved payment method, adds a new card, or takes a
 * credit-card option that hands off to the host activity. Builder packs the options into an
 * argument Bundle, and newInstance attaches it. onCreateDialog inflates the layout and wires the
 * add and approvals buttons. Each onResume rereads the arguments and rebuilds the radio buttons
 * through populateOptions. Taps on saved methods, and a card returned from AddCreditCardActivity,
 * go to the listener given to setListener; the credit-card option goes to the PaymentFlowActivity
 * captured in onAttach.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class SelectPaymentMethodDialog extends DialogFragment {

  // Constants
  public static final String CLASS_NAME = SelectPaymentMethodDialog.class.getName();
  final static String ARG_SHOW_PAYPAL = CLASS_NAME + "arg.show.paypal";
  final static String ARG_PAYMENT_METHODS = CLASS_NAME + "arg.payment.methods";
  final static String ARG_PAYMENT_SUMMARY = CLASS_NAME + "arg.payment_summary";
  final static String ARG_IS_ANDROID_PAY_READY = CLASS_NAME + "arg.is_android_pay_ready";
  final static String ARG_SELECTED_PAYMENT_METHOD = CLASS_NAME + "arg.selected.payment.method";

  // Views
  private RadioGroup paymentMethodGroup;
  private TextView messageText;
  private ViewGroup optionsContainer;

  // Other fields
  private Handler handler = new Handler();
  /**
   * Read from the arguments on every resume; the credit-card option also needs a live host
   * activity.
   */
  private boolean androidPayReady;
  private ArrayList<PaymentMethod> paymentMethods;
  /**
   * Set only when the host is a PaymentFlowActivity and cleared in onDetach, so it is null when
   * the dialog sits in any other activity or is detached.
   */
  PaymentFlowActivity paymentFlowActivity;
  /**
   * Saved-method taps, the approvals button and added cards check this for null and do nothing
   * while it is unset.
   */
  OnPaymentMethodDialogComplete listener;

  /**
   * Fragment arguments are kept by the framework across recreation, so onResume can always rebuild
   * the options from this bundle.
   */
  public static SelectPaymentMethodDialog newInstance(SelectPaymentMethodDialog.Builder builder) {
    SelectPaymentMethodDialog dialog = new SelectPaymentMethodDialog();
    dialog.setArguments(builder.build());
    return dialog;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof PaymentFlowActivity) {
      paymentFlowActivity = (PaymentFlowActivity) context;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    getArguments();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View content = LayoutInflater.from(getActivity()).inflate(R.layout.select_payment_method_dialog, null);
    messageText = (TextView) content.findViewById(R.id.message);
    paymentMethodGroup = (RadioGroup) content.findViewById(R.id.payment_methods);
    optionsContainer = (ViewGroup) content.findViewById(R.id.options_container);
    // Starting the activity from the fragment sends its result back to this fragment's
    // onActivityResult, which matches request code 42.
    content.findViewById(R.id.add_payment_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
        startActivityForResult(intent, 42);
      }
    });
    content.findViewById(R.id.show_approvals).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog stays open when no listener is set, because dismiss sits inside the check.
        if (listener != null) {
          listener.updateUnpaidInvoicesCount();
          dismiss();
        }
      }
    });
    builder.setView(content);
    // The title is set on the host activity's toolbar, not on the dialog, and is skipped when the
    // host has none.
    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle(R.string.select_payment_method);
    }
    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    Bundle args = getArguments();
    androidPayReady = args.getBoolean(ARG_IS_ANDROID_PAY_READY, false);
    // If the key is absent, paymentMethods keeps its earlier value, which is null on the first
    // resume.
    if (args.containsKey(ARG_PAYMENT_METHODS)) {
      paymentMethods = args.getParcelableArrayList(ARG_PAYMENT_METHODS);
    }
    PaymentMethod selectedPaymentMethod = null;
    if (args.containsKey(ARG_SELECTED_PAYMENT_METHOD)) {
      selectedPaymentMethod = args.getParcelable(ARG_SELECTED_PAYMENT_METHOD);
    }
    populateOptions(paymentMethods, selectedPaymentMethod);
  }

  @Override
  public void onDetach() {
    paymentFlowActivity = null;
    super.onDetach();
  }

  /**
   * With showAndroidPay true, a null or empty list gives the single credit-card branch and a
   * non-empty list gives the credit-card button followed by the saved methods. With it false, an
   * empty list gives the single branch, a non-empty list gives only saved methods, and a null list
   * changes nothing.
   */
  private void populateOptions(ArrayList<PaymentMethod> paymentMethods,
                               PaymentMethod selectedPaymentMethod) {

    boolean showAndroidPay = false;
    if (androidPayReady && paymentFlowActivity != null && !paymentFlowActivity.isFinishing()) {
      showAndroidPay = true;
    }
    // Example: a null list with showAndroidPay false makes both flags fail the first test and the
    // null check of the second, so the views stay as inflated.
    boolean hasNoPaymentMethods = paymentMethods != null && paymentMethods.size() == 0;
    boolean androidPayPseudoCase = paymentMethods == null || paymentMethods.size() == 0;
    // No saved payment methods: offer only the credit card option
    if ((showAndroidPay && androidPayPseudoCase) || (!showAndroidPay && hasNoPaymentMethods)) {

      // Resume can run many times, so buttons from the previous pass are removed first to avoid
      // duplicates.
      paymentMethodGroup.removeAllViews();

      // Set the valid options
      optionsContainer.setVisibility(View.VISIBLE);
      messageText.setText(R.string.select_payment_register_a_card);
      RadioButton rb = new RadioButton(getContext());
      rb.setText(getText(R.string.credit_card));
      paymentMethodGroup.addView(rb);
      rb.setChecked(true);
      rb.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // Without a PaymentFlowActivity host the tap does nothing and the dialog stays open.
          if (paymentFlowActivity != null) {
            paymentFlowActivity.requestTokenizationParameters();
            dismissAllowingStateLoss();
          }
        }
      });
    } else if (paymentMethods != null) {
      optionsContainer.setVisibility(View.VISIBLE);
      messageText.setText(R.string.select_payment_choose_method);

      paymentMethodGroup.removeAllViews();
      // The credit-card button comes first and starts checked; a preselected saved method checked
      // later takes over the group's single selection.
      if (showAndroidPay) {
        RadioButton  rb = new RadioButton(getContext());
        rb.setText(getText(R.string.credit_card));
        paymentMethodGroup.addView(rb);
        rb.setChecked(true);
        rb.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            paymentFlowActivity.requestTokenizationParameters();
            dismissAllowingStateLoss();
          }
        });
      }

      int i = 0;
      while (i < paymentMethods.size()) {
        // Final so the click handler can read back the PaymentMethod stored in the button's tag.
        final RadioButton rb = new RadioButton(getContext());
        rb.setText(paymentMethods.get(i).getDescription());
        rb.setTag(paymentMethods.get(i));
        paymentMethodGroup.addView(rb);


        // Example: with two methods and a selection equal to the second, only the second button is
        // checked, unless the stored preference says to skip preselection.
        if (!SharedPreferencesUtil.shouldSkipPaymentMethodPreselection() &&
            selectedPaymentMethod != null &&
            selectedPaymentMethod.equals(paymentMethods.get(i))) {
          rb.setChecked(true);
        }
        rb.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (listener != null) {
              // The need flag is cleared only when a listener will receive the selection.
              SharedPreferencesUtil.setNeedsPaymentMethod(false);
              listener.onPaymentMethodSelected((PaymentMethod) rb.getTag());
              dismiss();
            }
          }
        });
        i++;
      }

    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Matches the request code used when AddCreditCardActivity was started from the add button.
      case 42:
        if (resultCode == Activity.RESULT_OK) {
          AnalyticsUtil.logEvent("payment_method_created", "v1");
          SharedPreferencesUtil.setNeedsPaymentMethod(false);

          // On RESULT_OK the returned intent is expected to carry the new method under this extra.
          final PaymentMethod paymentMethod = data.getParcelableExtra("payment_method");
          Logger.d("New payment method returned");
          // post the selected payment method, and dismiss us
          if (listener != null) {
            // Posting runs the callback and dismiss on a later pass of the Handler's message
            // queue, after onActivityResult returns.
            handler.post(new Runnable() {
              @Override
              public void run() {
                listener.onPaymentMethodSelected(paymentMethod);
                dismiss();
              }
            });
          }
        } else {
          AnalyticsUtil.logEvent("payment_method_created_fail", "v1");
        }
        break;
      default:
        break;
    }
  }

  public void setListener(OnPaymentMethodDialogComplete listener) {
    this.listener = listener;
  }

  public static class Builder {
    private ArrayList<PaymentMethod> paymentMethods;
    private PaymentMethod selectedPaymentMethod;
    private boolean showPaypal;
    private boolean androidPayReady;

    private PaymentSummary paymentSummary;

    public Builder setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
      this.paymentMethods = paymentMethods;
      return this;
    }

    public Builder setSelectedPaymentMethod(PaymentMethod selectedPaymentMethod) {
      this.selectedPaymentMethod = selectedPaymentMethod;
      return this;
    }

    public Builder setShowPaypal(boolean showPaypal) {
      this.showPaypal = showPaypal;
      return this;
    }

    public Builder setAndroidPayReady(boolean androidPayReady) {
      this.androidPayReady = androidPayReady;
      return this;
    }

    public Builder setPaymentSummary(PaymentSummary paymentSummary) {
      this.paymentSummary = paymentSummary;
      return this;
    }

    /**
     * The list and selection are written only when non-null, and onResume checks for the keys; the
     * booleans are always written, so an unset flag arrives as false.
     */
    public Bundle build() {
      Bundle args = new Bundle();
      if (paymentMethods != null) {
        args.putParcelableArrayList(ARG_PAYMENT_METHODS, paymentMethods);
      }
      if (selectedPaymentMethod != null) {
        args.putParcelable(ARG_SELECTED_PAYMENT_METHOD, selectedPaymentMethod);
      }
      args.putBoolean(ARG_IS_ANDROID_PAY_READY, androidPayReady);
      args.putParcelable(ARG_PAYMENT_SUMMARY, paymentSummary);
      args.putBoolean(ARG_SHOW_PAYPAL, showPaypal);
      return args;
    }
  }

  /**
   * Implemented by the caller and passed in through setListener; both callbacks are followed by
   * dismissal of the dialog.
   */
  public interface OnPaymentMethodDialogComplete {

    void onPaymentMethodSelected(PaymentMethod paymentMethod);
    void updateUnpaidInvoicesCount();
  }
}
