/*
 * Shows an alert reminding the user to pay, records analytics when it is shown and when its
 * positive button is clicked, and on that click starts the payment flow, for a specific invoice
 * when one is found. Builder collects an optional lot id, invoice id and source as strings and
 * writes only the non-empty ones into the arguments. onCreate parses the ids back to Long and
 * leaves absent keys null. Each showing also updates the payment nag's last-shown date.
 */
package com.tornerex.features.payflow;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;

import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.preference.NagPreference;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;

public class PaymentDialog extends AlertDialogFragment {
  public static final String CLASS_NAME = PaymentDialog.class.getName();
  public static final String ARG_LOT_ID = CLASS_NAME + ".arg.lot_id";
  public static final String ARG_INVOICE_ID = CLASS_NAME + ".arg.invoice_id";
  public static final String ARG_SOURCE = CLASS_NAME + ".arg.source";

  private Long lotId;
  private Long invoiceId;
  private String source;

  /**
   * Private, so dialogs are made only through Builder.createAndShow.
   */
  private static final PaymentDialog newInstance(Bundle args) {
    PaymentDialog fragment = new PaymentDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // "123" becomes 123L; a non-numeric string makes Long.valueOf throw NumberFormatException and
    // onCreate fails.
    lotId = args.containsKey(ARG_LOT_ID) ? Long.valueOf(args.getString(ARG_LOT_ID)) : null;
    invoiceId = args.containsKey(ARG_INVOICE_ID) ? Long.valueOf(args.getString(ARG_INVOICE_ID)) : null;
    source = args.containsKey(ARG_SOURCE) ? args.getString(ARG_SOURCE) : null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // onActivityCreated also runs after recreation, for example on rotation, so the date and the
    // reminder event are recorded again.
    NagPreference.INSTANCE.updatePaymentNagLastShownDate();

    UserEventBuilder eventBuilder = UserEventBuilder.create("user_payment_reminder");
    if (!TextUtils.isEmpty(source)) {
      eventBuilder.withProperty("source", source);
    }
    if (invoiceId != null) {
      eventBuilder.withProperty("invoice_id", invoiceId);
    }
    if (lotId != null) {
      eventBuilder.withLotId(lotId);
    }
    THAnalytics.INSTANCE.track(eventBuilder.build());
  }

  @Override
  protected void onPositiveClicked() {
    super.onPositiveClicked();

    UserEventBuilder eventBuilder = UserEventBuilder.create("user_payment_reminder_click");
    if (invoiceId != null) {
      eventBuilder.withProperty("invoice_id", invoiceId);
    }
    if (!TextUtils.isEmpty(source)) {
      eventBuilder.withProperty("source", source);
    }
    if (lotId != null) {
      eventBuilder.withLotId(lotId);
    }
    THAnalytics.INSTANCE.track(eventBuilder.build());

    // Falls back to the generic "Modal" flow when there is no invoice id or findInvoice returns
    // null. lotId may be null when passed to findInvoice.
    Invoice invoice = null;
    if (invoiceId != null) {
      invoice = PaymentsUtil.findInvoice(invoiceId, lotId);
    }
    if (invoice == null) {
      PaymentsUtil.startPaymentFlow(getActivity(), "Modal");
    } else {
      PaymentsUtil.startPaymentFlow(getActivity(), invoice.getId(), invoice.getLotId(), "Modal", null);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builder(String title, String message, String source) {
    return new Builder(title, message, source);
  }

  /**
   * Create a {@link PaymentDialog}
   */
  public static class Builder extends AlertDialogFragment.Builder {
    private String lotId;
    private String invoiceId;
    private String source;

    /**
     * Delegates to createAndShow, so it returns null when the dialog cannot be shown.
     */
    @Override
    public AlertDialogFragment show(FragmentManager fm, String tag) {
      return createAndShow(fm, tag);
    }

    /**
     * Used by builder(); the title and message are then set through the base Builder.
     */
    protected Builder() {
      super();
    }

    public Builder(String title, String message, String source) {
      super(title, message);
      this.source = source;
    }

    public PaymentDialog.Builder setLotId(String lotId) {
      this.lotId = lotId;
      return this;
    }

    public PaymentDialog.Builder setInvoiceId(String invoiceId) {
      this.invoiceId = invoiceId;
      return this;
    }

    public PaymentDialog.Builder setSource(String source) {
      this.source = source;
      return this;
    }

    @Override
    public Bundle buildArguments() {
      Bundle args = super.buildArguments();

      // An empty or null string leaves the key out, and onCreate then reads it as null.
      if (!TextUtils.isEmpty(lotId)) {
        args.putString(ARG_LOT_ID, lotId);
      }
      if (!TextUtils.isEmpty(invoiceId)) {
        args.putString(ARG_INVOICE_ID, invoiceId);
      }
      if (!TextUtils.isEmpty(source)) {
        args.putString(ARG_SOURCE, source);
      }

      return args;
    }

    public PaymentDialog createAndShow(FragmentManager fm, String tag) {
      // Nothing is shown when fm is null or already destroyed; the caller gets null.
      if (fm != null && !fm.isDestroyed()) {
        PaymentDialog dialog = newInstance(buildArguments());
        // Any dialog already under this tag is handed to DialogUtils.dismissDialog before the new
        // one is shown under the same tag.
        DialogUtils.dismissDialog(fm, tag);
        dialog.show(fm, tag);

        return dialog;
      }
      return null;
    }
  }
}
