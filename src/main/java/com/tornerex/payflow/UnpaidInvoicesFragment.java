/*
 * Lists unpaid invoices, showing cached ones on resume and replacing them with the server's list
 * when a get_invoices response arrives. Its invoices list is the adapter's backing list. It also
 * tracks whether a row was tapped, so that leaving without a tap is reported as a cancel.
 */
package com.tornerex.payflow;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.BaseAdapter;

import com.tornerex.R;
import com.tornerex.fragments.BaseListFragment;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.RestServiceManager$ServiceResponseHandler;
import com.tornerex.utils.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UnpaidInvoicesFragment extends BaseListFragment implements RestServiceManager$ServiceResponseHandler {

    private RestServiceManager serviceManager;
    private BaseAdapter adapter;
    boolean paymentSucceeded = false;

    /**
     * Shared with the adapter as its data, so change it only in place; assigning a new list would
     * leave the adapter on the old one.
     */
    List<Invoice> invoices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getActivity().getString(R.string.toolbar_title_unpaid_invoices));

        serviceManager = new RestServiceManager(getContext());

        // serviceManager and adapter are created here and used in onResume, which runs after this.
        adapter = new UnpaidInvoicesFragment$InvoiceAdapter(this, getContext(), this);
        setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered before the request so the response can reach onRequestSuccess; onPause
        // unregisters it.
        serviceManager.registerHandler(this);
        // request fresh invoices from the server, show the cached ones meanwhile
        serviceManager.getInvoices();
        invoices.clear();
        InvoiceCache.getInstance().copyInvoicesTo(invoices);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!paymentSucceeded) {
            AnalyticsUtil.trackUnpaidInvoicesExit("Cancel");
        }

        serviceManager.unregisterHandler(this);
    }

    @Override
    public void onRequestSuccess(UUID requestId, String operation, Parcelable parcelable) {
        switch (operation) {
            case "get_invoices":
                Bundle bundle = (Bundle) parcelable;
                // A missing "invoices" entry gives null, and addAll below would then throw.
                ArrayList<Invoice> invoices = bundle.getParcelableArrayList("invoices");
                this.invoices.clear();
                this.invoices.addAll(invoices);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRequestError(UUID requestId, String operation, Parcelable parcelable) {

    }

    public void setInvoices(List<Invoice> invoices) {
        if (invoices != null) {
            this.invoices.clear();
            this.invoices.addAll(invoices);
            // adapter is null before onActivityCreated. The list is still filled, and the adapter
            // shows it once it is created over the same list.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            AnalyticsUtil.logWarning("Should only refresh the fragment invoices != null");
        }
    }
}
