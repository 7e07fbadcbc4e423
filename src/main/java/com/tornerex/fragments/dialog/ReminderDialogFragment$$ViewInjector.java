/*
 * Binds the lot image, lot name and lot info container of ReminderDialogFragment from an inflated
 * view after the base dialog fields, and reset sets those same three fields back to null.
 */
package com.tornerex.fragments.dialog;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;

public class ReminderDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.fragments.dialog.ReminderDialogFragment target, Object source) {
    AlertDialogFragment$$ViewInjector.inject(finder, target, source);
    target.lotImage = (ImageView) finder.findRequiredView(source, R.id.img_lot, "field 'mLotImage'");
    target.lotName = (TextView) finder.findRequiredView(source, R.id.txt_lot_name, "field 'mLotName'");
    // The container is bound as required even though the fragment may hide it; it is hidden only
    // when no lot was passed.
    target.lotInfoContainer = (LinearLayout) finder.findRequiredView(source, R.id.lot_info_container, "field 'mLotInfoContainer'");
  }

  public static void reset(com.tornerex.fragments.dialog.ReminderDialogFragment target) {
    AlertDialogFragment$$ViewInjector.reset(target);
    target.lotImage = null;
    target.lotName = null;
    target.lotInfoContainer = null;
  }
}
