/*
 * Forwards each click to onUpdateMailingAddressesClicked of the held fragment;
 * SubmitPaymentFragment$$ViewInjector attaches it to the updateMailingAddressSelection row.
 */
package com.tornerex.payflow;

import android.view.View;

final class SubmitPaymentFragment$$ViewInjector$4 implements View.OnClickListener {
    final SubmitPaymentFragment fragment;

    SubmitPaymentFragment$$ViewInjector$4(SubmitPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
      this.fragment.onUpdateMailingAddressesClicked();
    }
  }
