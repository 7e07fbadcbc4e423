/*
 * Sets and clears the three view fields of a ReminderView. inject assigns each from
 * finder.findRequiredView, given the source, an id and a field description, casting to ImageView
 * or TextView, and reset nulls them.
 */
package com.tornerex.widget.slot;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class ReminderView$$ViewInjector {
  public static void inject(Finder finder, ReminderView target, Object source) {
    target.lotImage = (ImageView) finder.findRequiredView(source, R.id.mLotImageView, "field 'mLotImageView'");
    target.upcomingText = (TextView) finder.findRequiredView(source, R.id.mUpcomingText, "field 'mUpcomingText'");
    target.alertCountLabel = (TextView) finder.findRequiredView(source, R.id.mLotAlertCount, "field 'mLotAlertCount'");
  }

  public static void reset(ReminderView target) {
    target.lotImage = null;
    target.upcomingText = null;
    target.alertCountLabel = null;
  }
}
