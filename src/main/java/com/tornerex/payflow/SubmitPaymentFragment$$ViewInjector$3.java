/*
 * Forwards each click to onUpdatePaymentMethodClicked of the held fragment;
 * SubmitPaymentFragment$$ViewInjector attaches it to the updatePaymentMethodSelection row.
 */
package com.tornerex.payflow;

import android.view.View;

final class SubmitPaymentFragment$$ViewInjector$3 implements View.OnClickListener {
    final SubmitPaymentFragment fragment;

    SubmitPaymentFragment$$ViewInjector$3(SubmitPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
      this.fragment.onUpdatePaymentMethodClicked();
    }
  }
