/*
 * A dialog for choosing how to pay: tap a saved method in a radio list, add a credit card through
 * AddCreditCardActivity, choose PayPal, or choose Android Pay. Builder packs the settings into the
 * arguments bundle, and both onCreateDialog and onResume read them back from there. Saved-method,
 * new-card and PayPal choices go to the listener set through setOnPaymentMethodDialogComplete,
 * while Android Pay calls the hosting PaymentFlowActivity directly. Each interaction is sent to
 * analytics with the same property map. Pressing back while no saved methods exist finishes the
 * whole payment flow.
 */
package com.tornerex.features.payflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.collection.ArrayMap;
import androidx.appcompat.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class SelectPaymentMethodDialog extends DialogFragment {

    public static final String className = SelectPaymentMethodDialog.class.getName();
    /**
     * Every argument key starts with the class name, so these entries stay apart from other bundle
     * keys.
     */
    private static final String showPaypalArgKey = className + "arg.show.paypal";
    private static final String paymentMethodsArgKey = className + "arg.payment.methods";
    private static final String paymentSummaryArgKey = className + "arg.payment_summary";
    private static final String androidPayReadyArgKey = className + "arg.is_android_pay_ready";
    private static final String selectedPaymentMethodArgKey = className + "arg.selected.payment.method";

    /**
     * Bound to the looper of the thread that creates the fragment and used only to delay delivery
     * of a newly added card.
     */
    private Handler handler = new Handler();

    private RadioGroup paymentMethodsGroup;
    private ViewGroup changePaymentMethodLayout;
    private TextView changePaymentMethodText;
    private Button paypalButton;
    private ViewGroup androidPayButton;

    private boolean showPaypal;
    private boolean androidPayReady;
    private ArrayList<PaymentMethod> paymentMethods;
    private OnPaymentMethodDialogComplete paymentMethodDialogListener;

    /**
     * Set only when the host is a PaymentFlowActivity and cleared in onDetach, so it is null
     * outside attachment or under any other host.
     */
    private PaymentFlowActivity paymentFlowActivity;

    private PaymentSummary paymentSummary;

    /**
     * Package-level access lets other classes in this package read or write the preselected method
     * under the same key that build and onResume use.
     */
    static String getSelectedPaymentMethodArgKey() {
        return selectedPaymentMethodArgKey;
    }

    public static SelectPaymentMethodDialog newInstance(Builder builder) {
        SelectPaymentMethodDialog fragment = new SelectPaymentMethodDialog();
        fragment.setArguments(builder.build());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PaymentFlowActivity) {
            this.paymentFlowActivity = (PaymentFlowActivity) context;
        }
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are always present when the dialog is created through newInstance, because
        // newInstance always sets the bundle from Builder.build.
        final Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflate and set the layout for the dialog
        View contentView = inflater.inflate(R.layout.dialog_payment_method, null);

        // Pass null as the parent view because its going in the dialog layout
        showPaypal = args.getBoolean(showPaypalArgKey, true);
        paymentSummary = args.getParcelable(paymentSummaryArgKey);
        androidPayReady = args.getBoolean(androidPayReadyArgKey, false);
        // A missing list becomes an empty one, so size checks and the analytics count read zero
        // instead of failing.
        if (!args.containsKey(paymentMethodsArgKey)) {
            paymentMethods = new ArrayList<>();
        } else {
            paymentMethods = args.getParcelableArrayList(paymentMethodsArgKey);
        }
        paypalButton = (Button) contentView.findViewById(R.id.btn_paypal);
        androidPayButton = (ViewGroup) contentView.findViewById(R.id.btn_android_pay);
        changePaymentMethodText = (TextView) contentView.findViewById(R.id.change_payment_method);
        paymentMethodsGroup = (RadioGroup) contentView.findViewById(R.id.radio_group_payment_methods);
        changePaymentMethodLayout = (ViewGroup) contentView.findViewById(R.id.layout_change_payment_method);

        // Only visibility is toggled; the click listener below is attached whether or not the
        // button is shown.
        paypalButton.setVisibility(showPaypal ? View.VISIBLE : View.GONE);

        contentView.findViewById(R.id.btn_add_cc).setOnClickListener(this::onAddCreditCardClicked);
        contentView.findViewById(R.id.btn_paypal).setOnClickListener(this::onPaypalClicked);
        androidPayButton.setOnClickListener(this::onAndroidPayClicked);

        builder.setView(contentView);

        // Sent each time the dialog is created, including when it is rebuilt after a configuration
        // change.
        THAnalytics.INSTANCE.track(
                UserEventBuilder.create("user_payment_method_dialog")
                        .withProperties(createAnalyticsParams())
                        .withLotId(paymentSummary.getLotId())
                        .build()
        );

        Dialog dialog = builder.create();
        dialog.setOnKeyListener(this::onDialogKey);
        return dialog;
    }

    private void onAddCreditCardClicked(View view) {
        THAnalytics.INSTANCE.track(
                UserEventBuilder.create("user_payment_method_new_credit_card_click")
                        .withProperties(createAnalyticsParams())
                        .withLotId(paymentSummary.getLotId())
                        .build()
        );
        // Request code 42 is the value onActivityResult checks to recognise the card screen's
        // result.
        startActivityForResult(AddCreditCardActivity.newIntent(this.getActivity(), paymentSummary), 42);
    }

    private void onPaypalClicked(View view) {
        // Without a listener the tap does nothing: no event is tracked and the dialog stays open.
        if (paymentMethodDialogListener != null) {
            THAnalytics.INSTANCE.track(
                    UserEventBuilder.create("user_payment_method_paypal_click")
                            .withProperties(createAnalyticsParams())
                            .withLotId(paymentSummary.getLotId())
                            .build()
            );
            paymentMethodDialogListener.onPaypalSelected();
            // Allowing state loss lets the dismissal go through even if the host has already saved
            // its state.
            dismissAllowingStateLoss();
        }
    }

    private void onAndroidPayClicked(View view) {
        THAnalytics.INSTANCE.track(
                UserEventBuilder.create("user_payment_method_android_pay_click")
                        .withProperties(createAnalyticsParams())
                        .withLotId(paymentSummary.getLotId())
                        .build()
        );
        // Unlike PayPal, this path needs no listener; the host activity handles the request itself
        // and the dialog then closes.
        paymentFlowActivity.requestPaymentMethod();
        dismissAllowingStateLoss();
    }

    // Leaving the dialog with back while there is no payment method closes the payment flow
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Matching only ACTION_UP makes this fire once per back press. Returning false lets the
        // dialog still handle back as usual and close.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP &&
                getActivity() != null &&
                !getActivity().isFinishing() &&
                paymentFlowActivity != null &&
                paymentMethods != null &&
                paymentMethods.size() == 0) {
            paymentFlowActivity.finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // The arguments are read again on each resume, so the radio list reflects the current
        // bundle contents, including any selected method written under the package-level key.
        showPaypal = args.getBoolean(showPaypalArgKey, true);
        paymentSummary = args.getParcelable(paymentSummaryArgKey);
        androidPayReady = args.getBoolean(androidPayReadyArgKey, false);
        if (!args.containsKey(paymentMethodsArgKey)) {
            paymentMethods = new ArrayList<>();
        } else {
            paymentMethods = args.getParcelableArrayList(paymentMethodsArgKey);
        }
        PaymentMethod selectedPaymentMethod = null;
        if (args.containsKey(selectedPaymentMethodArgKey)) {
            selectedPaymentMethod = args.getParcelable(selectedPaymentMethodArgKey);
        }
        populatePaymentMethods(paymentMethods, selectedPaymentMethod);
        // Taps outside the dialog are ignored, so only a choice, back, or a dismiss call can close
        // it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetach() {
        paymentFlowActivity = null;
        super.onDetach();
    }

    /**
     * Built fresh for each event. The count comes from the list loaded from the arguments, which
     * is empty rather than null when no list was supplied.
     */
    private Map<String, Object> createAnalyticsParams() {
        Map<String, Object> properties = new ArrayMap<>();
        properties.put("payment_method_count", paymentMethods.size());
        properties.put("invoice_id", paymentSummary.getInvoiceId());
        properties.put("android_pay_ready", androidPayReady);
        properties.put("show_paypal", showPaypal);
        return properties;
    }

    private void populatePaymentMethods(@Nullable ArrayList<PaymentMethod> paymentMethods, @Nullable PaymentMethod selectedPaymentMethod) {
        // Android Pay shows only when the argument says it is ready and a PaymentFlowActivity host
        // is attached and not finishing.
        boolean shouldShowAndroidPay = androidPayReady &&
                paymentFlowActivity != null &&
                !paymentFlowActivity.isFinishing();
        androidPayButton.setVisibility(shouldShowAndroidPay ? View.VISIBLE : View.GONE);
        // A null list leaves the saved-method section as inflated; only the Android Pay button
        // visibility was updated.
        if (paymentMethods == null) {
            return;
        }
        // With no saved methods, the whole change-method section is hidden.
        changePaymentMethodLayout.setVisibility(paymentMethods.isEmpty() ? View.GONE : View.VISIBLE);
        changePaymentMethodText.setText(R.string.change_payment_method);
        // Cleared first because this runs on every resume, and adding to the old buttons would
        // duplicate them.
        paymentMethodsGroup.removeAllViews();
        if (paymentMethods.size() > 0) {
            for (int i = 0; i < paymentMethods.size(); ++i) {
                RadioButton button = new RadioButton(getContext());
                button.setText(paymentMethods.get(i).getDescription());
                // The tag carries the PaymentMethod, which onPaymentMethodClicked reads back when
                // the button is tapped.
                button.setTag(paymentMethods.get(i));
                paymentMethodsGroup.addView(button);
                // Check the selected payment method, unless the user is forced to pick one
                if (!SharedPreferencesUtil.isPaymentMethodSelectionForced()
                        && selectedPaymentMethod != null
                        && selectedPaymentMethod.equals(paymentMethods.get(i))) {
                    button.setChecked(true);
                }
                // A click listener rather than a checked-change listener, so tapping a button that
                // is already checked still reports the choice.
                button.setOnClickListener(this::onPaymentMethodClicked);
            }
        }
    }

    private void onPaymentMethodClicked(View view) {
        if (paymentMethodDialogListener != null) {
            THAnalytics.INSTANCE.track(
                    UserEventBuilder.create("user_payment_method_credit_card_click")
                            .withProperties(createAnalyticsParams())
                            .withLotId(paymentSummary.getLotId())
                            .build()
            );
            THInsightsManager.INSTANCE.logMessage("Payment method selected", paymentSummary.getTrackingIds());
            paymentMethodDialogListener.onPaymentMethodSelected((PaymentMethod) view.getTag());
            // A payment method was chosen, so the selection is no longer forced
            SharedPreferencesUtil.setPaymentMethodSelectionForced(false);
            this.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed card screen falls through, so the dialog stays open for another
        // choice.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            // A payment method was added, so the selection is no longer forced
            SharedPreferencesUtil.setPaymentMethodSelectionForced(false);
            PaymentMethod paymentMethod = data.getParcelableExtra(AddCreditCardActivity.extraPaymentMethod);
            Timber.d("New payment method returned");
            if (paymentMethodDialogListener != null) {
                // The listener is checked now but called later. Posting moves delivery and
                // dismissal into a later message on the handler's thread, outside the
                // onActivityResult call.
                handler.post(() -> onPaymentMethodChosen(paymentMethod));
            }
        }
    }

    private void onPaymentMethodChosen(PaymentMethod paymentMethod) {
        paymentMethodDialogListener.onPaymentMethodSelected(paymentMethod);
        this.dismiss();
    }

    public void setOnPaymentMethodDialogComplete(OnPaymentMethodDialogComplete listener) {
        this.paymentMethodDialogListener = listener;
    }

    /**
     * Callbacks for the host of the dialog. Android Pay is not reported here; it goes straight to
     * PaymentFlowActivity.
     */
    public interface OnPaymentMethodDialogComplete {
        void onPaymentMethodSelected(@NonNull PaymentMethod method);

        void onPaypalSelected();
    }

    /**
     * Unset booleans stay false, so showPaypal is false unless set here, even though the dialog
     * defaults to true when the key is absent.
     */
    public static class Builder {

        private ArrayList<PaymentMethod> paymentMethods;
        private PaymentMethod paymentMethod;
        private boolean androidPayReady;
        private boolean showPaypal;
        private PaymentSummary paymentSummary;

        public Builder setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
            this.paymentMethods = paymentMethods;
            return this;
        }

        public Builder setPaymentMethod(PaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
            return this;
        }

        public Builder setAndroidPayReady(boolean androidPayReady) {
            this.androidPayReady = androidPayReady;
            return this;
        }

        public Builder setShowPaypal(boolean showPaypal) {
            this.showPaypal = showPaypal;
            return this;
        }

        public Builder setPaymentSummary(PaymentSummary paymentSummary) {
            this.paymentSummary = paymentSummary;
            return this;
        }

        /**
         * A null list or null selected method is left out of the bundle entirely, and the dialog
         * then treats the list as empty and nothing as preselected.
         */
        public Bundle build() {
            Bundle args = new Bundle();
            if (paymentMethods != null) {
                args.putParcelableArrayList(paymentMethodsArgKey, paymentMethods);
            }
            if (paymentMethod != null) {
                args.putParcelable(getSelectedPaymentMethodArgKey(), paymentMethod);
            }
            args.putBoolean(androidPayReadyArgKey, androidPayReady);
            args.putParcelable(paymentSummaryArgKey, paymentSummary);
            args.putBoolean(showPaypalArgKey, showPaypal);
            return args;
        }
    }
}
