/*
 * Forwards each click to onPayNowBtnClicked of the held fragment;
 * SubmitPaymentFragment$$ViewInjector attaches it to payNowButton.
 */
package com.tornerex.payflow;

import android.view.View;

final class SubmitPaymentFragment$$ViewInjector$5 implements View.OnClickListener {
    final SubmitPaymentFragment fragment;

    SubmitPaymentFragment$$ViewInjector$5(SubmitPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
      this.fragment.onPayNowBtnClicked();
    }
  }
