package com.tornerex.fragments.dialog;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.tornerex.models.Auction;
import com.tornerex.models.Lot;
import com.tornerex.utils.DialogUtils;

/**
 * Builder for reminder dialogs. Lot, auction and source are all optional.
 */
public final class ReminderDialogFragment$Builder extends AlertDialogFragment$Builder {

  private Lot lot;
  private String source;
  private Auction auction;

  @Override
  public AlertDialogFragment show(final FragmentManager fm, final String tag) {
    return showDialog(fm, tag);
  }

  public ReminderDialogFragment$Builder() {
    super();
  }

  public ReminderDialogFragment$Builder(String title, String message) {
    super(title, message);
  }

  public ReminderDialogFragment$Builder setLot(Lot lot) {
    this.lot = lot;
    return this;
  }

  public ReminderDialogFragment$Builder setAuction(Auction auction) {
    this.auction = auction;
    return this;
  }

  public ReminderDialogFragment$Builder setSource(String source) {
    this.source = source;
    return this;
  }

  /**
   * Adds the lot, source and auction to the arguments used for construction of a
   * {@link ReminderDialogFragment} instance.
   */
  @Override
  public Bundle buildArguments() {
    final Bundle args = super.buildArguments();
    // Written even when null, so the fragment reads null for anything not set.
    args.putParcelable(ReminderDialogFragment.lotArg, lot);
    args.putString(ReminderDialogFragment.sourceArg, source);
    args.putParcelable(ReminderDialogFragment.auctionArg, auction);
    return args;
  }

  public ReminderDialogFragment showDialog(final FragmentManager fm, final String tag) {
    // Returns null with nothing shown when fm is null or destroyed. Any dialog under the same tag
    // is dismissed first.
    if((fm != null) && !fm.isDestroyed()) {
      final ReminderDialogFragment dialog = ReminderDialogFragment.newInstanceFromArgs(buildArguments());
      DialogUtils.dismissDialog(fm, tag);
      dialog.show(fm, tag);
      return dialog;
    }

    return null;
  }

}
