/*
 * Listener for the lot-won dialog shown by PubNubBoundFragment. Only the neutral button acts: it
 * starts the payment flow from the fragment's activity with the label "Modal".
 */
package com.tornerex.fragments;

import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.utils.PaymentsUtil;

class PubNubBoundFragment$LotWonDialogListener
  implements AlertDialogFragment.AlertDialogListener
{
  final PubNubBoundFragment fragment;

  PubNubBoundFragment$LotWonDialogListener(PubNubBoundFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onPositiveClick() {}

  public void onNegativeClick() {}

  public void onNeutralClick()
  {
    PaymentsUtil.startPaymentFlow(this.fragment.getActivity(), "Modal");
  }
}
