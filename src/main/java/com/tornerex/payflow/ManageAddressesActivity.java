/*
 * Hosts the address screens and picks the first fragment from its intent extras.
 * createIntentWithAddresses stores a finish flag, an optional partial address and an optional
 * address list under keys that onCreate reads back, and the whole extras bundle is passed on to
 * the chosen fragment. With no list it opens ManageAddressesFragment with the caller's finish
 * flag. With an empty list it opens MailingAddressFragment directly with the Up button off.
 * Otherwise it opens ManageAddressesFragment with the finish flag forced on.
 * MailingAddressFragment can change the Up button state through setUpButtonEnabled.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.activities.UpButtonAsBackActivity;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.payflow.model.MailingAddress;

import java.util.ArrayList;
import java.util.List;

public class ManageAddressesActivity extends UpButtonAsBackActivity {

    /**
     * Null when the caller passed no list, which onCreate treats differently from an empty one. It
     * is saved and restored across recreation.
     */
    private ArrayList<MailingAddress> addresses;

    private MailingAddress partialAddress;

    /**
     * Returned by isUpButtonEnabled. onCreate sets it for each fragment choice, and
     * setUpButtonEnabled changes it later.
     */
    private boolean upButtonEnabled;

    public ManageAddressesActivity() {
    }

    public static Intent createIntent(final Context context, boolean finishable) {
        return createIntentWithAddresses(context, finishable, null, null);
    }

    public static Intent createIntentWithAddresses(
            final Context context,
            boolean finishable,
            final List<MailingAddress> mailingAddressList,
            final MailingAddress partialAddress) {
        Intent intent = new Intent(context, ManageAddressesActivity.class);
        intent.putExtra("com.tornerex.should_finish", finishable);
        if (partialAddress != null) {
            intent.putExtra("partial_address", partialAddress);
        }
        if (mailingAddressList != null) {
            // The list must really be an ArrayList, or this cast throws ClassCastException.
            intent.putParcelableArrayListExtra("com.tornerex.mailing_ddresses",
                    (ArrayList<? extends Parcelable>) mailingAddressList);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_addresses);

        if (getIntent().hasExtra("com.tornerex.mailing_ddresses")) {
            addresses = getIntent().getParcelableArrayListExtra("com.tornerex.mailing_ddresses");
        }
        if (getIntent().hasExtra("partial_address")) {
            partialAddress = getIntent().getParcelableExtra("partial_address");
        }
        boolean finishable = getIntent().getBooleanExtra("com.tornerex.should_finish", false);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one already shown.
        if (savedInstanceState == null) {
            BaseFragment fragment;
            String fragmentTag;
            Bundle extras = getIntent().getExtras();
            if (addresses == null) {

                upButtonEnabled = true;
                fragmentTag = ManageAddressesFragment.FRAGMENT_TAG;
                fragment = ManageAddressesFragment.newInstance(finishable, extras);
            } else if (addresses.isEmpty()) {
                // No saved addresses yet: go straight to the address form
                fragmentTag = MailingAddressFragment.FRAGMENT_TAG;
                fragment = MailingAddressFragment.newInstance(extras);
                upButtonEnabled = false;
            } else {
                fragmentTag = ManageAddressesFragment.FRAGMENT_TAG;
                // true here overrides the caller's finish flag whenever a non-empty list was
                // supplied.
                fragment = ManageAddressesFragment.newInstance(true, extras);
                upButtonEnabled = true;
            }

            getSupportFragmentManager().beginTransaction()
                    .a(R.id.fragment_layout, fragment, fragmentTag)
                    .b();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 and 0 disables the transition animation when the activity pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // A null list is saved as null, and onRestoreInstanceState then restores null.
        outState.putParcelableArrayList("com.tornerex.mailing_ddresses", addresses);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved list replaces the one just read from the intent.
        addresses = savedInstanceState.getParcelableArrayList("com.tornerex.mailing_ddresses");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed(); //Toolbar's up button
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected boolean isUpButtonEnabled() {
        return upButtonEnabled;
    }

    public void setUpButtonEnabled(final boolean upButtonEnabled) {
        // The field is set before updateUpButton runs, so isUpButtonEnabled already returns the
        // new value during that call.
        this.upButtonEnabled = upButtonEnabled;
        updateUpButton();
    }
}
