/*
 * Handles every click in the shipping address chooser dialog. The negative button only dismisses
 * it. The positive button dismisses it and calls setUnpaidInvoicesCount(2) on the activity. A list
 * item stores that address in the input details and sends them to the service manager.
 */
package com.tornerex.payflow;

import android.content.DialogInterface;

import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.payflow.model.MailingAddress;

class SubmitPaymentFragment$1 implements DialogInterface.OnClickListener {
    final SubmitPaymentFragment fragment;

    SubmitPaymentFragment$1(SubmitPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      // which is DialogInterface.BUTTON_NEGATIVE (-2) or BUTTON_POSITIVE (-1) for the buttons, and
      // otherwise the zero-based item position. For example, which 1 picks the second entry of
      // getShippingAddresses(), so the dialog's list order must match it.
      switch (which) {
      case -2: 
        dialogInterface.dismiss();
        return;
      case -1: 
        dialogInterface.dismiss();
        this.fragment.paymentFlowActivity.setUnpaidInvoicesCount(2);
        return;
      default: 
        MailingAddress selectedShippingAddress = (MailingAddress)this.fragment.paymentSummary.getShippingAddresses().get(which);
        this.fragment.paymentFlowActivity.getInputDetails().setShippingAddress(selectedShippingAddress);
        dialogInterface.dismiss();
        // A non-cancelable progress dialog is shown before the update request is sent.
        ProgressDialogFragment.builderWithResId(2131296742).setCancelable(false).show(this.fragment.getFragmentManager(), ProgressDialogFragment.className);
        this.fragment.serviceManager.updatePaymentDetails(this.fragment.invoice, this.fragment.paymentFlowActivity.getInputDetails());
        return;
      }
    }
  }
