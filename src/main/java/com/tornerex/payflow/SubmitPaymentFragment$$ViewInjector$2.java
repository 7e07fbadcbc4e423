/*
 * Forwards each click on its view to onViewNoteToSellerClicked of the fragment given at
 * construction; SubmitPaymentFragment$$ViewInjector sets it on updateVariationSelection.
 */
package com.tornerex.payflow;

import android.view.View;

final class SubmitPaymentFragment$$ViewInjector$2 implements View.OnClickListener {
    final SubmitPaymentFragment fragment;

    SubmitPaymentFragment$$ViewInjector$2(SubmitPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
      this.fragment.onViewNoteToSellerClicked();
    }
  }
