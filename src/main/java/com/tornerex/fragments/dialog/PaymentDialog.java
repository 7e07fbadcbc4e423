/*
 * Payment prompt dialog that reads the lot id, invoice id and source written by
 * PaymentDialog$Builder and records when it was shown. On the positive button it starts either an
 * invoice-specific payment flow or the general one. Argument keys are prefixed with the class
 * name.
 */
package com.tornerex.fragments.dialog;

import android.os.Bundle;

import com.tornerex.assets.AssetManager;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.preference.NagPreference;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.PaymentsUtil;

public class PaymentDialog extends AlertDialogFragment {

  public static final String className = PaymentDialog.class.getName();
  public static final String lotIdArg = className + ".arg.lot_id";
  public static final String invoiceIdArg = className + ".arg.invoice_id";
  public static final String sourceArg = className + ".arg.source";

  private String lotId;
  private String invoiceId;
  private String source;

  public static PaymentDialog$Builder builder() {
    return new PaymentDialog$Builder();
  }

  public static PaymentDialog$Builder builderWithArgs(String title, String message, String source) {
    return new PaymentDialog$Builder(title, message, source);
  }

  /**
   * Package protected to avoid manual instance creation by passing a {@link Bundle} directly.
   * Use a {@link PaymentDialog$Builder} instead.
   */
  static final PaymentDialog newInstance2(final Bundle args) {
    final PaymentDialog paymentDialog = new PaymentDialog();
    paymentDialog.setArguments(args);
    return paymentDialog;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    // Each key is present only when the builder had a non-empty value, so the matching field stays
    // null when its key is absent.
    if(args.containsKey(lotIdArg)) {
      lotId = args.getString(lotIdArg);
    }
    if(args.containsKey(invoiceIdArg)) {
      invoiceId = args.getString(invoiceIdArg);
    }
    if(args.containsKey(sourceArg)) {
      source = args.getString(sourceArg);
    }
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    NagPreference.INSTANCE.updatePaymentNagLastShownDate();
    // Whether the user may dismiss the nag comes from the variants flag; without variants the
    // dialog cannot be cancelled.
    if (AssetManager.getInstance().getVariants() != null) {
      setCancelable(AssetManager.getInstance().getVariants().isDismissPayNag());
    } else {
      setCancelable(false);
    }
  }

  @Override
  protected void onPositiveClick() {
    super.onPositiveClick();
    AnalyticsUtil.trackPaymentDialogClick(source);

    final Invoice invoice;
    // Invoice lookup needs an invoice id; if none was given or the lookup returns null, the
    // general payment flow starts instead, and both flows get the "Modal" origin string.
    if(invoiceId != null) {
      invoice = PaymentsUtil.getInvoice(invoiceId, lotId);
    } else {
      invoice = null;
    }
    if(invoice == null) {
      PaymentsUtil.startPaymentFlow(getActivity(), "Modal");
    } else {
      PaymentsUtil.startInvoicePaymentFlow(getActivity(), invoice, "Modal");
    }
  }

}
