/*
 * Forwards every click on the view it is attached to straight to the fragment's
 * onAddAddressClicked, passing the clicked view along.
 */
package com.tornerex.payflow;

import android.view.View;

final class ManageAddressesFragment$$ViewInjector$1 implements View.OnClickListener {
    final ManageAddressesFragment fragment;
    ManageAddressesFragment$$ViewInjector$1(ManageAddressesFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        fragment.onAddAddressClicked(view);
    }
}
