/*
 * Binds each invoice in the fragment's list to a row showing its description, its price with a
 * relative cancel time, and a thumbnail. Tapping a row sets the fragment's payment flag. It then
 * looks the invoice up again by id and starts payment from the fragment's activity.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;

import java.text.NumberFormat;

final class UnpaidInvoicesFragment$InvoiceAdapter extends ArrayAdapter<Invoice> {

    final UnpaidInvoicesFragment fragment;

    public UnpaidInvoicesFragment$InvoiceAdapter(UnpaidInvoicesFragment fragment, Context context, Fragment
            callbackFragment) {
        // Backed directly by fragment.invoices, so the fragment changes that same list in place
        // and then calls notifyDataSetChanged. Resource id 0 is never used because getView
        // inflates rows itself.
        super(context, 0, fragment.invoices);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Invoice invoice = getItem(position);
        View invoiceLayout;
        // A new row gets a ViewHolder in its tag, and a recycled row already carries one, so the
        // tag read below works in both cases.
        if (convertView == null) {
            invoiceLayout = LayoutInflater.from(getContext()).inflate(R.layout
                    .item_unpaid_invoice, null);

            UnpaidInvoicesFragment$InvoiceAdapter$ViewHolder holder = new UnpaidInvoicesFragment$InvoiceAdapter$ViewHolder(this);
            holder.thumbnail = (ImageView) invoiceLayout.findViewById(R.id.invoice_thumbnail);
            holder.nameView = (TextView) invoiceLayout.findViewById(R.id.invoice_name);
            holder.detailsView = (TextView) invoiceLayout.findViewById(R.id.invoice_details);
            invoiceLayout.setTag(holder);
        } else {
            invoiceLayout = convertView;
        }
        UnpaidInvoicesFragment$InvoiceAdapter$ViewHolder holder = (UnpaidInvoicesFragment$InvoiceAdapter$ViewHolder) invoiceLayout.getTag();
        final String invoiceId = invoice.getId();
        String invoiceImageUrl = invoice.getImage();
        String name = invoice.getDescription();
        long timestamp = invoice.getCancelableAt();
        String total = invoice.getTotal();

        holder.nameView.setText(name);

        CharSequence date = DateUtil.formatRelativeTime(getContext(), timestamp, System.currentTimeMillis()).toString();

        // total is a string parsed with Double.valueOf, which throws on null or non-numeric text.
        // With en_US as the default locale, "12.5" formats as "$12.50".
        String price = NumberFormat.getCurrencyInstance().format(Double.valueOf(total));

        String formattedTitle = String.format("%s - %s", price, date);
        holder.detailsView.setText(formattedTitle);

        Picasso picasso = Picasso.with(getContext());
        picasso.load(ImageUtils.buildImageUrl(invoiceImageUrl))
                .a(ImageUtils.getTransformation())
                .b()
                .d()
                .a(R.drawable.invoice_image_placeholder)
                .into(holder.thumbnail);

        // The listener is replaced on every bind so a recycled row captures its current invoiceId.
        // paymentSucceeded is set first so the fragment's onPause skips the Cancel exit tracking.
        invoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.paymentSucceeded = true;
                AnalyticsUtil.trackUnpaidInvoicesSelection("Success");
                payInvoice(invoiceId);
            }
        });
        return invoiceLayout;
    }

    final void payInvoice(String invoiceId) {
        // The invoice is fetched again by id through PaymentsUtil instead of using the row's item,
        // and a null result is only logged.
        Invoice invoice = PaymentsUtil.getInvoice(invoiceId);
        if (invoice != null) {
            final Activity activity = fragment.getActivity();
            // The click can arrive after the fragment is detached or while its activity is
            // closing, and in that case payment is not started.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            PaymentsUtil.startPayment(activity, invoice, "Unpaid Invoices");
        } else {
            Logger.e("invoice is null for invoiceId = " + invoiceId);
        }
    }
}
