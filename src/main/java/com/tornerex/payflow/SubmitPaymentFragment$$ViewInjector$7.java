/*
 * Forwards each click to onAndroidPayBtnClicked of the held fragment;
 * SubmitPaymentFragment$$ViewInjector attaches it to payWithAndroidPayButton.
 */
package com.tornerex.payflow;

import android.view.View;

final class SubmitPaymentFragment$$ViewInjector$7 implements View.OnClickListener {
    final SubmitPaymentFragment fragment;

    SubmitPaymentFragment$$ViewInjector$7(SubmitPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
      this.fragment.onAndroidPayBtnClicked();
    }
  }
