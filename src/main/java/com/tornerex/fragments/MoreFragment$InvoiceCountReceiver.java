/*
 * Copies the invoice count and first invoice id from each received broadcast into fields of the
 * owning MoreFragment, which registers this receiver in onResume and unregisters it in onPause.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.content.Intent;

import com.tornerex.receivers.InvoicePaymentReciever;
import com.tornerex.utils.Logger;

class MoreFragment$InvoiceCountReceiver extends InvoicePaymentReciever {
    final MoreFragment owner;

    MoreFragment$InvoiceCountReceiver(MoreFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0; a missing id extra gives null.
        this.owner.invoiceCount = intent.getIntExtra("INVOICE_COUNT", 0);
        Logger.d("New invoice count is " + this.owner.invoiceCount);
        this.owner.firstInvoiceId = intent.getStringExtra("FIRST_INVOICE_ID");
        Logger.d("First invoice id" + this.owner.firstInvoiceId);
    }
}
