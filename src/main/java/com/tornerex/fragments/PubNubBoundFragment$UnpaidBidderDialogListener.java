/*
 * Listener for the unpaid-bidder bid-error dialog. The positive button starts the payment flow
 * from the fragment's activity with the label "Unpaying bidder"; negative and neutral clicks do
 * nothing.
 */
package com.tornerex.fragments;

import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.utils.PaymentsUtil;

class PubNubBoundFragment$UnpaidBidderDialogListener
  implements AlertDialogFragment.AlertDialogListener
{
  final PubNubBoundFragment fragment;

  PubNubBoundFragment$UnpaidBidderDialogListener(PubNubBoundFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onPositiveClick()
  {
    PaymentsUtil.startPaymentFlow(this.fragment.getActivity(), "Unpaying bidder");
  }

  public void onNegativeClick()
  {
  }

  public void onNeutralClick()
  {
  }
}
