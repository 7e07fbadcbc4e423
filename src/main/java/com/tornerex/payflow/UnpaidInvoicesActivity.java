/*
 * Shows the unpaid invoice list inside a hosted UnpaidInvoicesFragment. On a fresh start it fills
 * the fragment from InvoiceCache, or asks the inherited restServiceManager to pull invoices when
 * the cache is empty. The pull's outcome arrives through onRequestSuccess or onRequestError, and
 * both re-read the cache and close the screen if it is still empty. Every close passes through
 * finish, which reports RESULT_OK to the caller.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.activities.BaseNavDrawerActivity;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.SharedPreferencesUtil$UpdateKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UnpaidInvoicesActivity extends BaseNavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unpaid_invoices);

        // Skipped on recreation, where nothing is reloaded or requested here; the fragment refills
        // itself from the cache in its own onResume.
        if (savedInstanceState == null) {
            List<Invoice> invoices = new ArrayList<>();
            InvoiceCache.getInstance().copyInvoicesTo(invoices);
            if (invoices != null && invoices.size() > 0) {
                // The fragment comes from the layout set just above, so setContentView must run
                // first or findFragmentById finds nothing.
                UnpaidInvoicesFragment fragment = (UnpaidInvoicesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
                fragment.setInvoices(invoices);
            } else {
                AnalyticsUtil.log("No invoices in the cache, trying to pull");
                restServiceManager.getInvoices();
            }
        }
    }

    @Override
    protected boolean isNavDrawerEnabled() {
        return false;
    }

    @Override
    public void onRequestSuccess(UUID requestId, String operation, final Parcelable parcelable) {
        switch (operation) {
            case "get_invoices":
                // Reads the cache rather than the returned parcelable, so if the cache is still
                // empty after a successful pull, the screen closes.
                List<Invoice> invoices = new ArrayList<>();
                InvoiceCache.getInstance().copyInvoicesTo(invoices);
                if (invoices != null && invoices.size() > 0) {
                    UnpaidInvoicesFragment fragment = (UnpaidInvoicesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
                    fragment.setInvoices(invoices);
                } else {
                    AnalyticsUtil.log("No invoices were pulled, leaving activity");
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestError(UUID requestId, String operation, final Parcelable parcelable) {
        AnalyticsUtil.log("Error pulling invoices, leaving activity");
        AnalyticsUtil.logException(new RuntimeException("Error pulling invoices, leaving activity"));
        // Results reach every handler: leave only when the invoice pull failed with nothing cached.
        List<Invoice> invoices = new ArrayList<>();
        InvoiceCache.getInstance().copyInvoicesTo(invoices);
        if ("get_invoices".equals(operation) && invoices.isEmpty()) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean isToolbarMenuEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6 with result code 12412 has an effect, marking the invoice data as
        // needing an update in shared preferences. Any other result is ignored.
        switch(requestCode) {
            case 6:
                if (resultCode == 12412) {
                    // flag the invoices for a refresh
                    SharedPreferencesUtil.setNeedsUpdate(SharedPreferencesUtil$UpdateKey.INVOICES, true);
                }
                break;

        }
    }

    @Override
    public void finish() {
        // Every exit hands RESULT_OK and an empty Intent back to the caller, including the finish
        // calls after an empty or failed pull.
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();
    }

    /**
     * Builds an explicit Intent for this screen with no extras, since onCreate reads none.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, UnpaidInvoicesActivity.class);
        return intent;
    }
}
