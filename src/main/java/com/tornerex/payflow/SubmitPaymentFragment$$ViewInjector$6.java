/*
 * Forwards each click to onPayWithPayPalBtnClicked of the held fragment;
 * SubmitPaymentFragment$$ViewInjector attaches it to payWithPayPalButton.
 */
package com.tornerex.payflow;

import android.view.View;

final class SubmitPaymentFragment$$ViewInjector$6 implements View.OnClickListener {
    final SubmitPaymentFragment fragment;

    SubmitPaymentFragment$$ViewInjector$6(SubmitPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
      this.fragment.onPayWithPayPalBtnClicked();
    }
  }
