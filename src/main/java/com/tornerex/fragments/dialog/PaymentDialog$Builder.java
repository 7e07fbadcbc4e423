/*
 * Collects a lot id, invoice id and source for a PaymentDialog, packs them into the argument
 * Bundle on top of the base builder's arguments, and shows the resulting dialog. Callers chain the
 * setters, then call show or showDialog, which builds the arguments and creates the fragment in
 * one step.
 */
package com.tornerex.fragments.dialog;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;

import com.tornerex.utils.DialogUtils;

public class PaymentDialog$Builder extends AlertDialogFragment$Builder {

  private String lotId;
  private String invoiceId;
  private String source;

  @Override
  public AlertDialogFragment show(final FragmentManager fm, final String tag) {
    return showDialog(fm, tag);
  }

  /**
   * @see PaymentDialog#builderWithArgs(String, String, String)
   */
  protected PaymentDialog$Builder() {
    super();
  }

  public PaymentDialog$Builder(String title, String message, String source) {
    super(title, message);
    this.source = source;
  }

  public PaymentDialog$Builder setLotId(String lotId) {
    this.lotId = lotId;
    return this;
  }

  public PaymentDialog$Builder setInvoiceId(String invoiceId) {
    this.invoiceId = invoiceId;
    return this;
  }

  public PaymentDialog$Builder setSource(String source) {
    this.source = source;
    return this;
  }

  /**
   * Adds the non-empty lot id, invoice id and source to the arguments used for
   * construction of a {@link PaymentDialog} instance.
   */
  @Override
  public Bundle buildArguments() {
    final Bundle args = super.buildArguments();
    // Null and empty strings are both skipped, so setLotId("") adds no key and
    // PaymentDialog.onCreate keeps lotId null.
    if(!TextUtils.isEmpty(lotId)) {
      args.putString(PaymentDialog.lotIdArg, lotId);
    }
    if(!TextUtils.isEmpty(invoiceId)) {
      args.putString(PaymentDialog.invoiceIdArg, invoiceId);
    }
    if(!TextUtils.isEmpty(source)) {
      args.putString(PaymentDialog.sourceArg, source);
    }
    return args;
  }

  public PaymentDialog showDialog(final FragmentManager fm, final String tag) {
    // Shows nothing and returns null when fm is null or its g() check returns true; otherwise any
    // dialog already under the same tag is dismissed before the new one is shown.
    if((fm != null) && !fm.g()) {
      final PaymentDialog dialog = PaymentDialog.newInstance2(buildArguments());
      DialogUtils.dismissDialog(fm, tag);
      dialog.show(fm, tag);
      return dialog;
    }

    return null;
  }

}
