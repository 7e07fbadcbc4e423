/*
 * Shows the user's unpaid invoices as a list and starts the payment flow for the row that is
 * tapped. Each resume registers for REST responses, asks the service for fresh invoices, and at
 * once refills the list from InvoiceCache, so cached rows appear while the request runs. A
 * successful "get_invoices" response then replaces those rows. The invoices list is shared with
 * InvoiceAdapter, which reads it directly, so every update clears and refills that one list and
 * then notifies the adapter. Responses are handled only between onResume and onPause, while this
 * fragment is registered.
 */
package com.tornerex.features.payflow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.base.BaseListFragment;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.features.slots.widget.THImageView;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.ErrorHandlingUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.PaymentsUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class UnpaidInvoicesFragment extends BaseListFragment implements RestServiceManager.ServiceResponseHandler {

    /**
     * The cached Invoices. Keep local copy here, so that it's immediately available.
     */
    private List<Invoice> invoices = new ArrayList<>();
    /**
     * Set to true when a row is tapped, just before the payment flow is looked up.
     */
    private boolean paymentStarted = false;
    private BaseAdapter invoiceAdapter;
    /**
     * Created in onActivityCreated, and onResume and onPause call it without a null check, so they
     * rely on that having run first.
     */
    private RestServiceManager serviceManager;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Text the list shows while the adapter holds no invoices, for example when neither the
        // cache nor the server returns any.
        setEmptyText(getActivity().getString(R.string.activity_unpaid_lots_empty_message));

        serviceManager = new RestServiceManager(getContext());
        // InvoiceAdapter ignores its fragment argument and is built over this fragment's invoices
        // list itself.
        invoiceAdapter = new InvoiceAdapter(getContext(), this);
        setListAdapter(invoiceAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the request is sent so that this request's response
        // reaches onServiceResponseSuccess or onServiceResponseError.
        serviceManager.addResponseHandler(this);
        THInsightsManager.INSTANCE.logMessage("Invoices load started"); // start a new timer for calculating the time spent on loading invoices.
        serviceManager.getInvoices();

        // The list is cleared first so the rows from the previous resume are not duplicated when
        // the cached copy is added.
        invoices.clear();
        InvoiceCache.getInstance().copyInvoicesTo(invoices);

        // The adapter reads the same list, so this refresh is all it needs to show the cached
        // rows.
        invoiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // After this, responses are no longer delivered to this fragment; the next onResume
        // registers again and sends a new request.
        serviceManager.removeResponseHandler(this);
    }

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout. Because the
     * adapter holds the fragment's list object, clearing and refilling that list in place and then
     * calling notifyDataSetChanged is how its rows change.
     */
    private final class InvoiceAdapter extends ArrayAdapter<Invoice> {
        public InvoiceAdapter(Context context, Fragment fragment) {
            super(context, 0, invoices);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final Invoice invoice = getItem(position);

            // Inflates only when there is no recycled row, and caches the child views in a holder
            // stored as the row's tag.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.fragment_unpaid_invoices_item, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.image = (THImageView) view.findViewById(R.id.image_lot);
                viewHolder.description = (TextView) view.findViewById(
                        R.id.txt_lot_description);
                viewHolder.paymentDescription = (TextView)
                        view.findViewById(R.id.txt_lot_payment_description);
                view.setTag(viewHolder);
            }

            // A recycled row already carries its holder, so no findViewById lookups are repeated
            // here.
            final ViewHolder viewHolder = (ViewHolder) view.getTag();

            final Long invoiceId = invoice.getId();
            final String imageUrl = invoice.getImage();
            final String description = invoice.getDescription();
            final long checkoutDeadline = invoice.getCancellableAtMillis();
            final String total = invoice.getTotal();
            viewHolder.description.setText(description);

            // total must be a numeric string, because Double.valueOf throws NumberFormatException
            // otherwise. For example, "25" is formatted in the default locale's currency (e.g.
            // "$25.00" in a US locale) and joined with the relative deadline text as "$25.00 -
            // <deadline>".
            String deadlineTimestamp = DateTimeUtil.getRelativeTime(getContext(), checkoutDeadline,
                    System.currentTimeMillis()).toString();
            String paymentDescription = String.format("%s - %s",
                    NumberFormat.getCurrencyInstance().format(Double.valueOf(total)),
                    deadlineTimestamp);
            viewHolder.paymentDescription.setText(paymentDescription);
            viewHolder.image.loadImage(ImageUtils.getImageUrl(imageUrl),
                    R.drawable.lot_placeholder);

            // The listener is set again on every bind, capturing the id rather than the position,
            // so a recycled row pays for the invoice it now shows.
            view.setOnClickListener(v -> onInvoiceClicked(invoiceId, v));

            return view;
        }

        private void onInvoiceClicked(Long invoiceId, View v) {
            paymentStarted = true;
            payInvoice(invoiceId);
        }

        /**
         * Looks the invoice up again by id through PaymentsUtil instead of using the row's object,
         * and only logs when there is no match. The flow starts only while the fragment has an
         * activity that is not finishing, and it passes "Unpaid Invoices" as its source label.
         */
        private void payInvoice(Long invoiceId) {
            Invoice invoice = PaymentsUtil.findInvoice(invoiceId);

            if (invoice != null) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    PaymentsUtil.startPaymentFlow(activity, invoice.getId(), invoice.getLotId(), "Unpaid Invoices", null);
                }
            } else {
                Timber.e("invoice is null for invoiceId = %s", invoiceId);
            }
        }

        /**
         * Holds the three child views of one row so that rebinding skips the lookups.
         */
        private class ViewHolder {
            public THImageView image;
            public TextView description;
            public TextView paymentDescription;
        }
    }

    /**
     * Replaces the local copy of the invoices and refreshes the list.
     */

    public void updateInvoices(List<Invoice> invoices) {
        // A null list is reported and the current rows are kept. Before onActivityCreated the
        // adapter is still null, so only the list changes, and the next onResume clears it and
        // refills it from the cache.
        if (invoices != null) {
            this.invoices.clear();
            this.invoices.addAll(invoices);

            if (this.invoiceAdapter != null) {
                this.invoiceAdapter.notifyDataSetChanged();
            }
        } else {
            AnalyticsUtil.logException(new RuntimeException("Should only refresh the fragment invoices != null"));
        }

    }

    @Override
    public void onServiceResponseSuccess(UUID requestId, String requestName,
            Parcelable responseObject) {
        // Only "get_invoices" is handled; a response with any other request name changes nothing.
        switch (requestName) {
            case "get_invoices":
                // The payload is a Bundle that holds the invoices under the "invoices" key.
                Bundle data = (Bundle) responseObject;
                ArrayList<Invoice> invoices = data.getParcelableArrayList("invoices");
                THInsightsManager.INSTANCE.logMessage("Invoices load finished");
                // Replaces the list's contents in place, because the adapter holds this same list
                // object.
                this.invoices.clear();
                this.invoices.addAll(invoices);
                this.invoiceAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onServiceResponseError(UUID requestId, String requestName, Parcelable responseObject) {
        // Every error is treated as an invoice-load error whatever requestName says, and the
        // response must be an ErrorResponse or the cast throws.
        ErrorResponse err = (ErrorResponse) responseObject;
        Timber.d("Error getting invoices. Error: %s", err.getMessage());
        ErrorHandlingUtil.handleError(err, getActivity());
        // Closes the load timer started in onResume on failure, just as the success path does.
        THInsightsManager.INSTANCE.logMessage("Invoices load finished");

    }
}
