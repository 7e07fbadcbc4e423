/*
 * Hosts the address screens and picks the first one on first creation. It shows the add form
 * straight away when the caller wants a result and no addresses came in the intent, and the manage
 * list otherwise. The intent extras go to either fragment as its arguments. showingManageList
 * drives the up button and can be changed by MailingAddressFragment through setHasAddresses. The
 * address list is kept across saved state.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.base.BaseFragment;
import com.tornerex.base.UpButtonAsBackActivity;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.PaymentSummary;

import java.util.ArrayList;
import java.util.List;

public class ManageAddressesActivity extends UpButtonAsBackActivity {

    private static final String CLASS_NAME = ManageAddressesActivity.class.getName();

    /**
     * MailingAddressFragment reads the payment summary from its arguments under this key.
     */
    public static final String EXTRA_PAYMENT_SUMMARY = CLASS_NAME + ".extra.payment_summary";

    /**
     * Returned by isUpButtonEnabled and set by the launch choice in onCreate or by
     * setHasAddresses.
     */
    private boolean showingManageList;
    private ArrayList<MailingAddress> addresses;

    /**
     * Passes null for both the summary and the list.
     */
    public static Intent createIntent(@NonNull Context context, boolean shouldFinish) {
        return createIntent(context, shouldFinish, null, null);
    }

    public static Intent createIntent(@NonNull Context context, boolean shouldFinish, @NonNull PaymentSummary paymentSummary) {
        return createIntent(context, shouldFinish, paymentSummary, null);
    }

    /**
     * Both public overloads pass a null list, so the addresses extra is not added through them. A
     * non-null list would have to be an ArrayList for the cast.
     */
    private static Intent createIntent(@NonNull Context context, boolean shouldFinish, @NonNull PaymentSummary paymentSummary,
                                @NonNull List<MailingAddress> mailingAddresses) {
        final Intent intent = new Intent(context, ManageAddressesActivity.class);

        intent.putExtra(EXTRA_PAYMENT_SUMMARY, paymentSummary);

        // Read here to choose the first fragment, and read again by MailingAddressFragment from
        // its arguments.
        intent.putExtra("com.tornerex.should_finish", shouldFinish);

        if (mailingAddresses != null) {
            intent.putParcelableArrayListExtra("com.tornerex.mailing_ddresses",
                    (ArrayList<? extends Parcelable>) mailingAddresses);
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_addresses);

        if (getIntent().hasExtra("com.tornerex.mailing_ddresses")) {
            addresses = getIntent().getParcelableArrayListExtra("com.tornerex.mailing_ddresses");
        }

        boolean shouldFinish = getIntent().getBooleanExtra("com.tornerex.should_finish", false);

        // On recreation the fragment manager restores the existing fragment, so returning here
        // avoids adding a second one.
        if (savedInstanceState != null) {
            return;
        }

        BaseFragment fragment;
        String tag;
        Bundle extras = getIntent().getExtras();

        // E.g. shouldFinish true with no addresses opens the form; shouldFinish false opens the
        // list, even when it is empty.
        if (shouldFinish && (addresses == null || addresses.isEmpty())) {
            showingManageList = false;
            tag = MailingAddressFragment.CLASS_NAME;
            fragment = MailingAddressFragment.newInstance(extras);
        } else {
            showingManageList = true;
            tag = ManageAddressesFragment.CLASS_NAME;
            fragment = ManageAddressesFragment.newInstance(shouldFinish, extras);
        }

        getSupportFragmentManager().beginTransaction().add(R.id.main_frame, fragment, tag).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // addresses may be null here; it is read back in onRestoreInstanceState.
        savedInstanceState.putParcelableArrayList("com.tornerex.mailing_ddresses", addresses);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        addresses = savedInstanceState.getParcelableArrayList("com.tornerex.mailing_ddresses");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu holds action_save, which MailingAddressFragment makes visible.
        getMenuInflater().inflate(R.menu.menu_add_mailing_address, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean isUpButtonEnabled() {
        return showingManageList;
    }

    /**
     * Called by MailingAddressFragment; the new value is applied to the up button at once.
     */
    public void setHasAddresses(boolean hasAddresses) {
        showingManageList = hasAddresses;
        updateUpButton();
    }
}
