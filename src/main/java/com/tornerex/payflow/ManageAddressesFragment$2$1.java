/*
 * Sends the deferred server delete for a swiped-away address once its snackbar closes. Any
 * dismissal other than pressing the snackbar action calls deleteMailingAddress, and the fragment's
 * addressesCallback handles the reply. Pressing the action counts as undo, so nothing is sent.
 */
package com.tornerex.payflow;

import com.google.android.material.snackbar.Snackbar;

import com.tornerex.network.TornerexRestApi;
import com.tornerex.payflow.model.MailingAddress;

class ManageAddressesFragment$2$1 extends Snackbar.Callback {
    final ManageAddressesFragment$2 swipeCallback;
    final MailingAddress address;
    ManageAddressesFragment$2$1(ManageAddressesFragment$2 swipeCallback, MailingAddress address) {
        super();
        this.swipeCallback = swipeCallback;
        this.address = address;
    }
    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
            TornerexRestApi.instance.deleteMailingAddress(this.address, swipeCallback.fragment
                .addressesCallback);
        }
    }
}
