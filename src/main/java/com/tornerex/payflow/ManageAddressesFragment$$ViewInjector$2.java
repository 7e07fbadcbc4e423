/*
 * Passes each item click from an AdapterView on to the fragment's onItemClicked with the same
 * parent, view, position and id, so the fragment alone decides what a tap does.
 */
package com.tornerex.payflow;

import android.view.View;
import android.widget.AdapterView;

final class ManageAddressesFragment$$ViewInjector$2 implements AdapterView.OnItemClickListener {
    final ManageAddressesFragment fragment;
    ManageAddressesFragment$$ViewInjector$2(ManageAddressesFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onItemClicked(parent, view, position, id);
    }
}
