/*
 * Caches one invoice row's thumbnail and two text views, stored as the row's tag, so recycled rows
 * rebind without repeated findViewById lookups.
 */
package com.tornerex.payflow;

import android.widget.ImageView;
import android.widget.TextView;

class UnpaidInvoicesFragment$InvoiceAdapter$ViewHolder {

    public ImageView thumbnail;
    public TextView nameView;
    public TextView detailsView;
    final UnpaidInvoicesFragment$InvoiceAdapter adapter;

    UnpaidInvoicesFragment$InvoiceAdapter$ViewHolder(UnpaidInvoicesFragment$InvoiceAdapter adapter) {
        this.adapter = adapter;
    }
}
