/*
 * Fills an AddressViewHolder's three view fields from the source by their ids and makes a tap on
 * the address container call the holder's onAddressClicked; reset clears those fields again.
 */
package com.tornerex.payflow;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class MailingAddressAdapter$AddressViewHolder$$ViewInjector {
  public static void inject(Finder finder, final MailingAddressAdapter.AddressViewHolder holder, Object source) {
    holder.mainLayout = finder.a(source, R.id.addressLayout, "field 'mMainLayout'");
    holder.nameText = (TextView) finder.a(source, R.id.txtAddressName, "field 'mTxtName'");
    holder.addressText = (TextView) finder.a(source, R.id.txtAddressBody, "field 'mTxtAddress'");
    View layout = finder.a(source, R.id.addressLayoutContainer, "method 'onAddressClicked'");
    layout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(android.view.View p0) {
        holder.onAddressClicked();
      }
    });
  }

  /**
   * The click listener set in inject stays on the container view.
   */
  public static void reset(MailingAddressAdapter.AddressViewHolder holder) {
    holder.mainLayout = null;
    holder.nameText = null;
    holder.addressText = null;
  }
}
