/*
 * Undo action for a swiped address: it puts the removed address back into the fragment's adapter
 * at the position it was swiped from. Both values are captured when the snackbar is built.
 */
package com.tornerex.payflow;

import android.view.View;

import com.tornerex.payflow.model.MailingAddress;

class ManageAddressesFragment$2$2 implements View.OnClickListener {
    final ManageAddressesFragment$2 swipeCallback;
    final int position;
    final MailingAddress address;
    ManageAddressesFragment$2$2(ManageAddressesFragment$2 swipeCallback, int position, MailingAddress address) {
        this.swipeCallback = swipeCallback;
        this.position = position;
        this.address = address;
    }
    @Override
    public void onClick(View v) {
        swipeCallback.fragment.adapter.insertAddress(position, address);
    }
}
