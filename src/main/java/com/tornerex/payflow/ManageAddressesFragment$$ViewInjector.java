/*
 * Wires a ManageAddressesFragment to its views. The recycler view and progress bar fields are set
 * from the finder's results, the add-address view gets a click listener that calls
 * onAddAddressClicked, and the list view gets an item-click listener. reset nulls the two fields,
 * so inject must run again before they are used.
 */
package com.tornerex.payflow;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tornerex.R;

public class ManageAddressesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ManageAddressesFragment target, Object source) {
    target.recyclerView = (RecyclerView) finder.a(source, R.id.mailing_addresses_list, "field 'mRecyclerView'");
    target.progressBar = (ProgressBar) finder.a(source, R.id.progress_bar, "field 'mProgressBar'");
    finder.a(source, R.id.add_shipping_address, "method 'onAddShippingAddressClicked'").setOnClickListener(
        new ManageAddressesFragment$$ViewInjector$1(target));
    View view = finder.a(source, android.R.id.list);
    // The list view is optional here: the item-click listener is attached only when the result for
    // android.R.id.list is non-null.
    if (view != null) {
      ((AdapterView<?>) view).setOnItemClickListener(
        new ManageAddressesFragment$$ViewInjector$2(target));
    }
  }

  public static void reset(ManageAddressesFragment target) {
    target.recyclerView = null;
    target.progressBar = null;
  }
}
