/*
 * Reminder dialog that shows a lot's title and image and, on the positive button, opens the
 * auctions screen pointed at either the live auction or the lot. The lot, auction and source
 * arrive as arguments written by ReminderDialogFragment$Builder and are read in onCreate. They
 * drive both the view setup in onActivityCreated and the navigation choice.
 */
package com.tornerex.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.models.Auction;
import com.tornerex.models.Lot;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ImageUtils;

public class ReminderDialogFragment extends AlertDialogFragment {

  public static final String className = ReminderDialogFragment.class.getName();

  static final String auctionArg = className + ".arg.auction";
  static final String sourceArg = className + ".arg.source";
  static final String lotArg = className + ".arg.lot";

  ImageView lotImage;
  TextView lotName;
  LinearLayout lotInfoContainer;
  private Lot lot;
  private String source;
  private Auction auction;

  public static ReminderDialogFragment$Builder builder() {
    return new ReminderDialogFragment$Builder();
  }

  public static ReminderDialogFragment$Builder builderWithArgs(String title, String message) {
    return new ReminderDialogFragment$Builder(title, message);
  }

  /**
   * Package protected to avoid manual instance creation by passing a {@link android.os.Bundle} directly.
   * Use a {@link ReminderDialogFragment$Builder} instead.
   */
  static final ReminderDialogFragment newInstanceFromArgs(final Bundle args) {
    final ReminderDialogFragment reminderDialogFragment = new ReminderDialogFragment();
    reminderDialogFragment.setArguments(args);
    return reminderDialogFragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    // The builder always writes all three keys, possibly with null values, so each read may yield
    // null.
    lot = args.getParcelable(lotArg);
    source = args.getString(sourceArg);
    auction = args.getParcelable(auctionArg);
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    dialogView = inflater.inflate(R.layout.dialog_reminder, null, false);

    // Binds lotImage, lotName and lotInfoContainer, which onActivityCreated relies on.
    ButterKnife.inject(this, dialogView);

    builder.setView(dialogView);

    return builder.create();
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Without a lot, the whole info block is hidden instead of showing empty views.
    if (lot != null) {
      lotName.setText(lot.getTitle());
      final String url = ImageUtils.getImageUrl(lot.getMainImage());
      // Loads the main image asynchronously, fitted to lotImage and passed through the shared
      // transformation.
      Picasso.get()
          .load(url)
          .transform(ImageUtils.getTransformation())
          .fit()
          .into(lotImage);
    } else {
      lotInfoContainer.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onPositiveClick() {
    super.onPositiveClick();

    final Bundle bundle = new Bundle();
    // An active lot in a live auction opens the auction by id, and any other lot opens by lot id.
    // For example, an active lot whose auction is not live yields only lot_id, and with no lot the
    // bundle stays empty and the case is logged.
    if ((lot != null) && lot.isActive() && (auction != null) && auction.isLive()) {
      bundle.putString("auction_id", auction.getId());
    } else if (lot != null) {
      bundle.putString("lot_id", lot.getId());
    } else {
      AnalyticsUtil.log("Reminder with Lot & Auction NULL");
    }
    final Intent intent = NavigationActivity.createAuctionsIntent(getActivity(), null, bundle);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

}
